// Stand-in for Minecraft's RenderPipeline (Minecraft is not served here): a location, the draw mode
// taken from its snippet and a depth state; no shader is compiled.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, VertexFormat.Mode mode, DepthStencilState depthStencilState) {
    public static Builder builder(Snippet snippet) {
        return new Builder(snippet);
    }

    public record Snippet(VertexFormat.Mode mode) {
    }

    public static final class Builder {
        private final Snippet snippet;
        private Identifier location;
        private DepthStencilState depthStencilState = DepthStencilState.DEFAULT;

        private Builder(Snippet snippet) {
            this.snippet = snippet;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState depthStencilState) {
            this.depthStencilState = depthStencilState;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, snippet.mode(), depthStencilState);
        }
    }
}
