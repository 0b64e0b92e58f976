// Stand-in for Minecraft's SubmitNodeCollector (Minecraft is not served here): runs each submitted
// geometry at once and records how many vertices each render type received in the frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Counts only addVertex calls per render type, starting at zero so that a type which submits
 * nothing still appears; colour, width and normal are dropped.
 */
public class SubmitNodeCollector {
    private final Map<RenderType, Integer> vertices = new LinkedHashMap<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        vertices.putIfAbsent(renderType, 0);
        renderer.render(poseStack.last(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                vertices.merge(renderType, 1, Integer::sum);
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                return this;
            }

            @Override
            public VertexConsumer setLineWidth(float width) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                return this;
            }
        });
    }

    public Map<RenderType, Integer> vertices() {
        return vertices;
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
