// Stand-in for Fabric API's LevelRenderContext (Fabric API is not served here).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

public record LevelRenderContext(PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
}
