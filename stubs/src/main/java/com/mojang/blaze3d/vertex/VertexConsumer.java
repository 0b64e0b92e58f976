// Stand-in for Minecraft's VertexConsumer (Minecraft is not served here): takes vertices and their
// attributes.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setLineWidth(float width);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
