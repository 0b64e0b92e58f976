// Stand-in for Fabric API's VanillaHudElements (Fabric API is not served here): the ids of vanilla
// HUD layers that elements attach to.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier MISC_OVERLAYS = Identifier.parse("misc_overlays");

    private VanillaHudElements() {
    }
}
