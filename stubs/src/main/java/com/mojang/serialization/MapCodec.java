// Stand-in for DataFixerUpper's MapCodec (com.mojang:datafixerupper), which is not served here:
// reads and writes one named field of a Gson JsonObject.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public void encode(A value, JsonObject object) {
        if (!optional || !Objects.equals(value, defaultValue)) {
            object.add(name, codec.encodeJson(value));
        }
    }

    public A decode(JsonObject object) {
        JsonElement json = object.get(name);
        if (json == null || json.isJsonNull()) {
            if (optional) {
                return defaultValue;
            }
            // A missing required key throws here, whereas DataFixerUpper's MapCodec reports it as
            // an error DataResult.
            throw new IllegalArgumentException("No key " + name + " in " + object);
        }
        return codec.decodeJson(json);
    }
}
