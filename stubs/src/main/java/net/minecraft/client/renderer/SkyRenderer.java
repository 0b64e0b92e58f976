// Stand-in for Minecraft's SkyRenderer (Minecraft is not served here): renderStars records that the
// vanilla star field (1500 stars, as in the game) was drawn this frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

public class SkyRenderer {
    private static final int VANILLA_STAR_COUNT = 1500;

    public int starsDrawn;

    public void renderStars(float starBrightness, PoseStack poseStack) {
        starsDrawn += VANILLA_STAR_COUNT;
    }
}
