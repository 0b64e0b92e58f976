// Stand-in for Minecraft's LocalPlayer (Minecraft is not served here): the client's own player; it
// shares the body (rotation, items, sneaking) of its server player, as in singleplayer.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(Player serverPlayer) {
        super(serverPlayer.getName().getString(), serverPlayer.body());
    }
}
