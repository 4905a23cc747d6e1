/*
 * Builds, once, a lookup table from element types to Jackson deserializers that produce arrays of
 * boolean, byte, short, int, long, float, double, char and String values, and exposes it through
 * getDeserializers. The double, float, long, int, short and boolean deserializers share one
 * pattern: reject the input unless jp.p() holds, then copy parsed values into chunk arrays taken
 * from a context-supplied builder until END_ARRAY, and let the builder assemble the result. The
 * byte and char deserializers also accept a single string or an embedded value, and the String
 * deserializer keeps nulls as elements.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.codehaus.jackson.Base64Variants;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.TypeDeserializer;
import org.codehaus.jackson.map.util.ArrayBuilders;
import org.codehaus.jackson.map.util.ObjectBuffer;

public final class PrimitiveArrayDeserializers {
    /**
     * Created during class initialization, so the nine registrations run once and every caller of
     * getDeserializers sees the same map.
     */
    private static PrimitiveArrayDeserializers INSTANCE = new PrimitiveArrayDeserializers();
    /**
     * Keys are built from the element class, not the array class: Integer.TYPE maps to
     * IntArrayDeserializer, which is constructed with int[].class.
     */
    private HashMap<DeserializationConfig2, JsonDeserializer<Object>> deserializers = new HashMap<DeserializationConfig2, JsonDeserializer<Object>>();

    private PrimitiveArrayDeserializers() {
        this.register(Boolean.TYPE, new PrimitiveArrayDeserializers.BooleanArrayDeserializer());
        this.register(Byte.TYPE, new PrimitiveArrayDeserializers.ByteArrayDeserializer());
        this.register(Short.TYPE, new PrimitiveArrayDeserializers.ShortArrayDeserializer());
        this.register(Integer.TYPE, new PrimitiveArrayDeserializers.IntArrayDeserializer());
        this.register(Long.TYPE, new PrimitiveArrayDeserializers.LongArrayDeserializer());
        this.register(Float.TYPE, new PrimitiveArrayDeserializers.FloatArrayDeserializer());
        this.register(Double.TYPE, new PrimitiveArrayDeserializers.DoubleArrayDeserializer());
        this.register(String.class, new PrimitiveArrayDeserializers.StringArrayDeserializer());
        this.register(Character.TYPE, new PrimitiveArrayDeserializers.CharArrayDeserializer());
    }

    /**
     * Returns the live map itself, so any change a caller makes alters the table for all callers.
     */
    public static HashMap<DeserializationConfig2, JsonDeserializer<Object>> getDeserializers() {
        return INSTANCE.deserializers;
    }

    /**
     * put replaces any earlier entry whose key is equal to the one TypeFactory.fromType builds.
     */
    private void register(Class<?> primitive, JsonDeserializer<?> deser) {
        this.deserializers.put(TypeFactory.fromType((Type) primitive), (JsonDeserializer<Object>) deser);
    }

    @org.codehaus.jackson.map.annotate.g
    static final class DoubleArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<double[]> {
        public DoubleArrayDeserializer() {
            super(double[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // When jp.p() is false the deserializer throws the exception ctxt.a builds for
            // double[] instead of reading anything.
            if (!jp.p()) {
                throw ctxt.a(this.valueClass);
            } else {
                ArrayBuilders.DoubleBuilder builder = ctxt.d().g();
                // Values go into the builder's current chunk; ix counts the filled slots of that
                // chunk only, not of the whole array.
                double[] chunk = builder.a();
                int ix = 0;

                while (jp.d() != JsonToken.END_ARRAY) {
                    double value = this.parseDouble(jp, ctxt);
                    // When the chunk is full, it and its count go to builder.a, the returned array
                    // becomes the chunk and writing restarts at slot 0. Example with a two-slot
                    // first chunk and input [1.5, 2.5, 3.5]: slots 0 and 1 take 1.5 and 2.5, the
                    // third value finds ix equal to 2, the chunk is swapped and 3.5 lands in slot
                    // 0.
                    if (ix >= chunk.length) {
                        chunk = builder.a(chunk, ix);
                        ix = 0;
                    }

                    chunk[ix++] = value;
                }

                // builder.b receives the last chunk with only its ix filled slots; for an empty
                // array that is the first chunk with ix 0.
                return (double[]) builder.b(chunk, ix);
            }
        }
    }

    @org.codehaus.jackson.map.annotate.g
    static final class FloatArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<float[]> {
        public FloatArrayDeserializer() {
            super(float[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Same chunked loop as DoubleArrayDeserializer, with parseFloat and the builder from
            // ctxt.d().f().
            if (!jp.p()) {
                throw ctxt.a(this.valueClass);
            } else {
                ArrayBuilders.FloatBuilder builder = ctxt.d().f();
                float[] chunk = builder.a();
                int ix = 0;

                while (jp.d() != JsonToken.END_ARRAY) {
                    float value = this.parseFloat(jp, ctxt);
                    if (ix >= chunk.length) {
                        chunk = builder.a(chunk, ix);
                        ix = 0;
                    }

                    chunk[ix++] = value;
                }

                return (float[]) builder.b(chunk, ix);
            }
        }
    }

    @org.codehaus.jackson.map.annotate.g
    static final class LongArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<long[]> {
        public LongArrayDeserializer() {
            super(long[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Same chunked loop as DoubleArrayDeserializer, with parseLong and the builder from
            // ctxt.d().e().
            if (!jp.p()) {
                throw ctxt.a(this.valueClass);
            } else {
                ArrayBuilders.LongBuilder builder = ctxt.d().e();
                long[] chunk = builder.a();
                int ix = 0;

                while (jp.d() != JsonToken.END_ARRAY) {
                    long value = this.parseLong(jp, ctxt);
                    if (ix >= chunk.length) {
                        chunk = builder.a(chunk, ix);
                        ix = 0;
                    }

                    chunk[ix++] = value;
                }

                return (long[]) builder.b(chunk, ix);
            }
        }
    }

    @org.codehaus.jackson.map.annotate.g
    static final class IntArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<int[]> {
        public IntArrayDeserializer() {
            super(int[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Same chunked loop as DoubleArrayDeserializer, with parseInt and the builder from
            // ctxt.d().d().
            if (!jp.p()) {
                throw ctxt.a(this.valueClass);
            } else {
                ArrayBuilders.IntBuilder builder = ctxt.d().d();
                int[] chunk = builder.a();
                int ix = 0;

                while (jp.d() != JsonToken.END_ARRAY) {
                    int value = this.parseInt(jp, ctxt);
                    if (ix >= chunk.length) {
                        chunk = builder.a(chunk, ix);
                        ix = 0;
                    }

                    chunk[ix++] = value;
                }

                return (int[]) builder.b(chunk, ix);
            }
        }
    }

    @org.codehaus.jackson.map.annotate.g
    static final class ShortArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<short[]> {
        public ShortArrayDeserializer() {
            super(short[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Same chunked loop as DoubleArrayDeserializer, with parseShort and the builder from
            // ctxt.d().c().
            if (!jp.p()) {
                throw ctxt.a(this.valueClass);
            } else {
                ArrayBuilders.ShortBuilder builder = ctxt.d().c();
                short[] chunk = builder.a();
                int ix = 0;

                while (jp.d() != JsonToken.END_ARRAY) {
                    short value = this.parseShort(jp, ctxt);
                    if (ix >= chunk.length) {
                        chunk = builder.a(chunk, ix);
                        ix = 0;
                    }

                    chunk[ix++] = value;
                }

                return (short[]) builder.b(chunk, ix);
            }
        }
    }

    @org.codehaus.jackson.map.annotate.g
    static final class ByteArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<byte[]> {
        public ByteArrayDeserializer() {
            super(byte[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // The current token picks the path: a string is returned whole from jp.a with
            // DeserializationConfig.h(), an embedded value may be returned directly, and only
            // after that is array input required.
            JsonToken t = jp.k();
            if (t == JsonToken.VALUE_STRING) {
                return jp.a(DeserializationConfig.h());
            } else {
                if (t == JsonToken.VALUE_EMBEDDED_OBJECT) {
                    Object builder = jp.E();
                    // A null embedded value yields a null array; an embedded byte[] is returned as
                    // it is; any other embedded value falls through to the array check and fails
                    // there unless jp.p() holds.
                    if (builder == null) {
                        return null;
                    }

                    if (builder instanceof byte[]) {
                        return (byte[]) builder;
                    }
                }

                if (!jp.p()) {
                    throw ctxt.a(this.valueClass);
                } else {
                    ArrayBuilders.ByteBuilder builder1 = ctxt.d().b();
                    byte[] chunk = builder1.a();
                    int ix = 0;

                    while (true) {
                        t = jp.d();
                        if (t == JsonToken.END_ARRAY) {
                            return (byte[]) builder1.b(chunk, ix);
                        }

                        byte value;
                        // Integer and floating-point tokens are both read through jp.w() into a
                        // byte; a JSON null element becomes 0, and any other token, such as a
                        // string or nested array, throws the exception built for byte, the
                        // component type. Example: [1, null, 3] stores 0 in the middle slot.
                        if (t != JsonToken.VALUE_NUMBER_INT && t != JsonToken.VALUE_NUMBER_FLOAT) {
                            if (t != JsonToken.VALUE_NULL) {
                                throw ctxt.a(this.valueClass.getComponentType());
                            }

                            value = 0;
                        } else {
                            value = jp.w();
                        }

                        // Same chunk swap as in the double deserializer; the result is assembled
                        // when END_ARRAY is seen at the top of the loop.
                        if (ix >= chunk.length) {
                            chunk = builder1.a(chunk, ix);
                            ix = 0;
                        }

                        chunk[ix++] = value;
                    }
                }
            }
        }
    }

    @org.codehaus.jackson.map.annotate.g
    static final class BooleanArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<boolean[]> {
        public BooleanArrayDeserializer() {
            super(boolean[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Same chunked loop as DoubleArrayDeserializer, with parseBoolean and the builder from
            // ctxt.d().a().
            if (!jp.p()) {
                throw ctxt.a(this.valueClass);
            } else {
                ArrayBuilders.BooleanBuilder builder = ctxt.d().a();
                boolean[] chunk = builder.a();
                int ix = 0;

                while (jp.d() != JsonToken.END_ARRAY) {
                    boolean value = this.parseBoolean(jp, ctxt);
                    if (ix >= chunk.length) {
                        chunk = builder.a(chunk, ix);
                        ix = 0;
                    }

                    chunk[ix++] = value;
                }

                return (boolean[]) builder.b(chunk, ix);
            }
        }
    }

    @org.codehaus.jackson.map.annotate.g
    static final class CharArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<char[]> {
        public CharArrayDeserializer() {
            super(char[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            JsonToken t = jp.k();
            // A string token is copied out of the parser's buffer: len characters starting at
            // offset go into a fresh array, so the result does not share that buffer.
            if (t == JsonToken.VALUE_STRING) {
                char[] buffer = jp.q();
                int offset = jp.s();
                int len = jp.r();
                char[] result = new char[len];
                System.arraycopy(buffer, offset, result, 0, len);
                return result;
            } else {
                if (jp.p()) {
                    // Array input collects one character per element; 64 is only the starting
                    // capacity, the builder grows for longer arrays, and an empty array yields an
                    // empty char[].
                    StringBuilder builder = new StringBuilder(64);

                    while (true) {
                        t = jp.d();
                        if (t == JsonToken.END_ARRAY) {
                            return builder.toString().toCharArray();
                        }

                        // Each element must be a string token of length exactly one. Example:
                        // ["a","b"] gives {'a','b'}, ["ab"] throws citing length 2, and a null or
                        // numeric element throws the exception built for char.
                        if (t != JsonToken.VALUE_STRING) {
                            throw ctxt.a(Character.TYPE);
                        }

                        String input = jp.g();
                        if (input.length() != 1) {
                            throw JsonMappingException.a(jp, "Can not convert a JSON String of length " + input.length() + " into a char element of char array");
                        }

                        builder.append(input.charAt(0));
                    }
                } else {
                    // Input that is neither a string nor accepted by jp.p() passes only as an
                    // embedded value: null gives null, a char[] is returned as it is, a String
                    // gives its characters, a byte[] is turned into text through Base64Variants;
                    // anything else reaches the final throw.
                    if (t == JsonToken.VALUE_EMBEDDED_OBJECT) {
                        Object builder2 = jp.E();
                        if (builder2 == null) {
                            return null;
                        }

                        if (builder2 instanceof char[]) {
                            return (char[]) builder2;
                        }

                        if (builder2 instanceof String) {
                            return ((String) builder2).toCharArray();
                        }

                        if (builder2 instanceof byte[]) {
                            return Base64Variants.a().a((byte[]) builder2).toCharArray();
                        }
                    }

                    throw ctxt.a(this.valueClass);
                }
            }
        }
    }

    @org.codehaus.jackson.map.annotate.g
    static final class StringArrayDeserializer extends PrimitiveArrayDeserializers.PrimitiveArrayDeserializer<String[]> {
        public StringArrayDeserializer() {
            super(String[].class);
        }

        @Override
        public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            if (!jp.p()) {
                throw ctxt.a(this.valueClass);
            } else {
                // Strings are collected in chunks from the context's ObjectBuffer with the same
                // full-chunk swap as the primitive loops, but through tb.a(chunk), which takes no
                // count because ix equals the chunk length at that point.
                ObjectBuffer tb = ctxt.c();
                Object[] chunk = tb.a();
                int ix = 0;

                while (true) {
                    JsonToken t = jp.d();
                    if (t == JsonToken.END_ARRAY) {
                        // The String[] is built from tb before tb is passed to ctxt.a; if an
                        // element fails to read, the method exits by exception and ctxt.a(tb) is
                        // never reached.
                        String[] result = tb.a(chunk, ix, String.class);
                        ctxt.a(tb);
                        return result;
                    }

                    // A JSON null becomes a null element, unlike the byte deserializer's 0; every
                    // other token, whatever its type, is read through jp.g().
                    String value = t == JsonToken.VALUE_NULL?null:jp.g();
                    if (ix >= chunk.length) {
                        chunk = tb.a(chunk);
                        ix = 0;
                    }

                    chunk[ix++] = value;
                }
            }
        }
    }

    /**
     * Base for all nine deserializers; each passes its array class up through super.
     */
    abstract static class PrimitiveArrayDeserializer<T> extends BaseDeserializer<T> {
        protected PrimitiveArrayDeserializer(Class<T> cls) {
            super(cls);
        }

        @Override
        public final Object deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeser) throws IOException, JsonProcessingException {
            // Typed input goes wholly to the TypeDeserializer, so none of the array logic above
            // runs on it; being final, no subclass can change this.
            return typeDeser.a(jp, ctxt);
        }
    }
}
