// Stand-in for Minecraft's RenderPipelines (Minecraft is not served here): the snippets for
// position-colour quads and for lines with colour, normal and width.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = new RenderPipeline.Snippet(VertexFormat.Mode.QUADS);
    public static final RenderPipeline.Snippet LINES_SNIPPET = new RenderPipeline.Snippet(VertexFormat.Mode.LINES);

    private RenderPipelines() {
    }
}
