// Stand-in for Minecraft's RenderSetup (Minecraft is not served here): the pipeline a render type
// draws with.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record RenderSetup(RenderPipeline pipeline) {
    public static RenderSetupBuilder builder(RenderPipeline pipeline) {
        return new RenderSetupBuilder(pipeline);
    }

    public record RenderSetupBuilder(RenderPipeline pipeline) {
        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline);
        }
    }
}
