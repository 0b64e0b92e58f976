// Stand-in for DataFixerUpper's RecordCodecBuilder (com.mojang:datafixerupper), which is not served
// here: builds a Codec for a record from its fields, encoding it as a JSON object with one entry
// per field. A RecordCodecBuilder<O, F> reads an F from a JSON object and writes its part of an O
// into one. Instance.group exists for 2, 5, 6, 8, 10 and 13 fields only.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function10;
import com.mojang.datafixers.util.Function13;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function8;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Reads and writes only Gson JSON objects, whereas DataFixerUpper's RecordCodecBuilder encodes and
 * decodes through any DynamicOps format.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<JsonObject, F> decoder;
    private final BiConsumer<O, JsonObject> encoder;

    private RecordCodecBuilder(Function<JsonObject, F> decoder, BiConsumer<O, JsonObject> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    /** One field of O: written from the getter's value, read back through the field codec. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(field::decode,
            (value, object) -> field.encode(getter.apply(value), object));
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new Codec<>() {
            public JsonElement encodeJson(O value) {
                JsonObject object = new JsonObject();
                record.encoder.accept(value, object);
                return object;
            }

            public O decodeJson(JsonElement json) {
                // DataFixerUpper reports input that is not a map as an error DataResult, but this
                // stub throws IllegalArgumentException instead.
                if (!json.isJsonObject()) {
                    throw new IllegalArgumentException("Not a JSON object: " + json);
                }
                return record.decoder.apply(json.getAsJsonObject());
            }
        };
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * DataFixerUpper's Instance has a group method for every field count from 1 to 16, so a
         * record with any other count cannot be built with this stub.
         */
        public <T1, T2> P2<O, T1, T2> group(
                RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2) {
            return new P2<>(List.of(t1, t2));
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(
                RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5) {
            return new P5<>(List.of(t1, t2, t3, t4, t5));
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(
                RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5,
                RecordCodecBuilder<O, T6> t6) {
            return new P6<>(List.of(t1, t2, t3, t4, t5, t6));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(
                RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5,
                RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7,
                RecordCodecBuilder<O, T8> t8) {
            return new P8<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(
                RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5,
                RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7,
                RecordCodecBuilder<O, T8> t8,
                RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10) {
            return new P10<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13>
                P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> group(
                RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5,
                RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7,
                RecordCodecBuilder<O, T8> t8,
                RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10,
                RecordCodecBuilder<O, T11> t11,
                RecordCodecBuilder<O, T12> t12,
                RecordCodecBuilder<O, T13> t13) {
            return new P13<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13));
        }
    }

    /** The fields passed to group; apply turns them and a constructor into a builder for O. */
    public abstract static class Product<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private Product(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        RecordCodecBuilder<O, O> build(Function<Object[], O> constructor) {
            return new RecordCodecBuilder<>(object -> {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = fields.get(i).decoder.apply(object);
                }
                return constructor.apply(values);
            }, (value, object) -> {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    field.encoder.accept(value, object);
                }
            });
        }
    }

    public static final class P2<O, T1, T2> extends Product<O> {
        private P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> function) {
            // Each apply here ignores its instance argument, whereas DataFixerUpper combines the
            // fields through that instance.
            return build(v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P5<O, T1, T2, T3, T4, T5> extends Product<O> {
        private P5(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function5<T1, T2, T3, T4, T5, O> function) {
            return build(v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public static final class P6<O, T1, T2, T3, T4, T5, T6> extends Product<O> {
        private P6(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return build(v -> function.apply(
                    (T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4],
                    (T6) v[5]));
        }
    }

    public static final class P8<O, T1, T2, T3, T4, T5, T6, T7, T8> extends Product<O> {
        private P8(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> function) {
            return build(v -> function.apply(
                    (T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4],
                    (T6) v[5], (T7) v[6], (T8) v[7]));
        }
    }

    public static final class P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> extends Product<O> {
        private P10(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> function) {
            return build(v -> function.apply(
                    (T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4],
                    (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9]));
        }
    }

    public static final class P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> extends Product<O> {
        private P13(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, O> function) {
            return build(v -> function.apply(
                    (T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4],
                    (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9],
                    (T11) v[10], (T12) v[11], (T13) v[12]));
        }
    }
}
