/*
 * Holds a single long as a JSON tree value, converts it to narrower or floating-point types on
 * request, and writes it through the generator when serialized.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;

public final class LongNode extends BaseComponent {

    private long value;

    public LongNode(long v) {
        value = v;
    }

    @Override
    public final int intValue() {
        // The narrowing cast keeps only the low 32 bits, so 4294967297L returns 1.
        return (int) value;
    }

    @Override
    public final long longValue() {
        return value;
    }

    @Override
    public final double doubleValue() {
        // Magnitudes above 2^53 may lose precision in the conversion to double.
        return value;
    }

    @Override
    public final String asText() {
        return NumberFormatter.longToString(value);
    }

    @Override
    public final void serialize(JsonGenerator jg, org.codehaus.jackson.map.w provider)
            throws IOException, JsonProcessingException {
        jg.a(value);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        // Requires exactly the same class, so a node of another numeric type that holds the same
        // number is not equal.
        if (o.getClass() != getClass()) {
            return false;
        }
        LongNode other = (LongNode) o;
        return (other.value == value);
    }

    @Override
    public final int hashCode() {
        // XORs the low and high 32-bit words, the same result Long.hashCode gives; for example 1L
        // << 32 hashes to 0 ^ 1 = 1.
        return ((int) value) ^ (int) (value >> 32);
    }
}
