// Stand-in for Minecraft's RenderType (Minecraft is not served here): a named way of drawing.
// create is package-private, as in the game.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name, RenderSetup setup) {
    static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }
}
