// Stand-in for Minecraft's VertexFormat (Minecraft is not served here): only the draw modes.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private VertexFormat() {
    }

    public enum Mode {
        QUADS(4),
        LINES(2);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
