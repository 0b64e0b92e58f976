// Stand-in for DataFixerUpper's Codec (com.mojang:datafixerupper), which is not served here:
// converts values to and from Gson JSON directly (the real library works through DynamicOps and
// DataResult). Decoding malformed input throws an unchecked exception.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Each built-in constant maps one Java type to a JSON primitive. listOf maps lists to JSON arrays
 * element by element and decodes them into unmodifiable lists. fieldOf and optionalFieldOf bind a
 * codec to an object key through MapCodec.
 */
public interface Codec<A> {
    JsonElement encodeJson(A value);

    A decodeJson(JsonElement json);

    Codec<Integer> INT = new Codec<>() {
        public JsonElement encodeJson(Integer value) {
            return new JsonPrimitive(value);
        }

        public Integer decodeJson(JsonElement json) {
            return number(json).intValue();
        }
    };

    Codec<Float> FLOAT = new Codec<>() {
        public JsonElement encodeJson(Float value) {
            return new JsonPrimitive(value);
        }

        public Float decodeJson(JsonElement json) {
            return number(json).floatValue();
        }
    };

    Codec<Long> LONG = new Codec<>() {
        public JsonElement encodeJson(Long value) {
            return new JsonPrimitive(value);
        }

        public Long decodeJson(JsonElement json) {
            return number(json).longValue();
        }
    };

    Codec<String> STRING = new Codec<>() {
        public JsonElement encodeJson(String value) {
            return new JsonPrimitive(value);
        }

        public String decodeJson(JsonElement json) {
            if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("Not a string: " + json);
            }
            return json.getAsString();
        }
    };

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public JsonElement encodeJson(List<A> value) {
                JsonArray array = new JsonArray();
                for (A item : value) {
                    array.add(element.encodeJson(item));
                }
                return array;
            }

            public List<A> decodeJson(JsonElement json) {
                if (!json.isJsonArray()) {
                    throw new IllegalArgumentException("Not a list: " + json);
                }
                List<A> result = new ArrayList<>();
                for (JsonElement item : json.getAsJsonArray()) {
                    result.add(element.decodeJson(item));
                }
                return List.copyOf(result);
            }
        };
    }

    /** A required field: decoding an object without it throws. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    /** An optional field: missing (or null) decodes as the default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }

    private static Number number(JsonElement json) {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Not a number: " + json);
        }
        return json.getAsNumber();
    }
}
