package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;

import fr.zalvilio.stardust.StardustMod;

import net.minecraft.client.renderer.RenderPipelines;

/**
 * Stardust's render types. This class sits in Minecraft's package because RenderType.create is
 * package-private. Stars are position-colour quads and links are lines carrying colour, normal and
 * width; the occluded types are depth-tested against terrain, the through-walls ones are not.
 */
public final class StardustRenderTypes {
    private static final DepthStencilState THROUGH_WALLS = new DepthStencilState(CompareOp.ALWAYS_PASS, false);

    public static final RenderType STARS_OCCLUDED = create("stars_occluded", RenderPipelines.DEBUG_FILLED_SNIPPET, DepthStencilState.DEFAULT);
    public static final RenderType LINES_OCCLUDED = create("lines_occluded", RenderPipelines.LINES_SNIPPET, DepthStencilState.DEFAULT);
    public static final RenderType STARS_THROUGH_WALLS = create("stars_through_walls", RenderPipelines.DEBUG_FILLED_SNIPPET, THROUGH_WALLS);
    public static final RenderType LINES_THROUGH_WALLS = create("lines_through_walls", RenderPipelines.LINES_SNIPPET, THROUGH_WALLS);

    private StardustRenderTypes() {
    }

    private static RenderType create(String name, RenderPipeline.Snippet snippet, DepthStencilState depth) {
        RenderPipeline pipeline = RenderPipeline.builder(snippet)
                .withLocation(StardustMod.id("pipeline/" + name))
                .withDepthStencilState(depth)
                .build();
        return RenderType.create(StardustMod.MOD_ID + "_" + name, RenderSetup.builder(pipeline).createRenderSetup());
    }
}
