/*
 * Holds a String for Jackson's SerializableString interface and caches its encoded char and byte
 * forms, each produced by CharsetCodec on first request. Equality and hash code depend on the
 * string value only, so two instances with different cached state still compare equal.
 */
package unnamed;

import org.codehaus.jackson.SerializableString;

public final class EncodedString implements SerializableString
{
    private String value;

    private byte[] encodedBytes;
    private char[] encodedChars;

    public EncodedString(String value)
    {
        this.value = value;
    }

    @Override
    public final String a() { return value; }

    /**
     * Encoded characters of the value, computed on first use.
     */
    @Override
    public final char[] b()
    {
        // Reads the cache once into a local and stores the result after computing it, so later
        // calls return the same array.
        char[] ch = encodedChars;
        if (ch == null) {
            ch = CharsetCodec.getInstance().encodeToChars(value);
            encodedChars = ch;
        }
        return ch;
    }

    /**
     * Encoded bytes of the value, computed on first use.
     */
    @Override
    public final byte[] c()
    {
        byte[] b = encodedBytes;
        if (b == null) {
            b = CharsetCodec.getInstance().encodeToBytes(value);
            encodedBytes = b;
        }
        return b;
    }

    @Override
    public final String toString() { return value; }

    @Override
    public final int hashCode() { return value.hashCode(); }

    @Override
    public final boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null || o.getClass() != getClass()) return false;
        EncodedString other = (EncodedString) o;
        return this.value.equals(other.value);
    }
}
