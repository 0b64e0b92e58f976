// Stand-in for Minecraft's Options (Minecraft is not served here): hide GUI and render distance.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public int renderDistance = 12;

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
