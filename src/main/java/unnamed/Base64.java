/*
 * Encodes bytes into Base64 ASCII bytes with '=' padding and decodes them back, using two lookup
 * tables filled once in the static initializer. encode works in 3-byte groups, turns each group
 * into four table characters and pads the last partial group. decode first drops every byte that
 * is neither '=' nor in the alphabet, so line breaks and other separators are ignored. It then
 * strips trailing pads and rebuilds 3 bytes from each 4 characters.
 */
package unnamed;

public final class Base64 {
    private static byte[] CRLF = "\r\n".getBytes();
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for codes outside the alphabet. Its 255
     * slots cover every non-negative byte value.
     */
    private static byte[] DECODE_TABLE = new byte[255];
    private static byte[] ENCODE_TABLE = new byte[64];

    static {
        int index;
        for(index = 0; index < 255; ++index) {
            DECODE_TABLE[index] = -1;
        }

        // Fills the decode table in the standard alphabet order: 'A'-'Z' to 0-25, 'a'-'z' to
        // 26-51, '0'-'9' to 52-61, then '+' to 62 and '/' to 63. The encode table built below is
        // the exact inverse.
        for(index = 90; index >= 65; --index) {
            DECODE_TABLE[index] = (byte)(index - 65);
        }

        for(index = 122; index >= 97; --index) {
            DECODE_TABLE[index] = (byte)(index - 97 + 26);
        }

        for(index = 57; index >= 48; --index) {
            DECODE_TABLE[index] = (byte)(index - 48 + 52);
        }

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;

        for(index = 0; index <= 25; ++index) {
            ENCODE_TABLE[index] = (byte)(65 + index);
        }

        index = 26;

        int letter;
        for(letter = 0; index <= 51; ++letter) {
            ENCODE_TABLE[index] = (byte)(97 + letter);
            ++index;
        }

        index = 52;

        int digit;
        for(digit = 0; index <= 61; ++digit) {
            ENCODE_TABLE[index] = (byte)(48 + digit);
            ++index;
        }

        ENCODE_TABLE[62] = 43;
        ENCODE_TABLE[63] = 47;
    }

    public Base64() {
    }

    public static byte[] encode(byte[] data) {
        int bitCount = data.length * 8;
        int remainderBits = bitCount % 24;
        int groupCount = bitCount / 24;
        // Output length is four bytes per full group, plus one more four-byte block for any
        // remainder. For example, 4 input bytes (32 bits) give groupCount 1, remainder 8 and an
        // 8-byte result.
        byte[] encoded = remainderBits != 0 ? new byte[(groupCount + 1) * 4] : new byte[groupCount * 4];
        int group = 0;
        int out = 0;

        while(group < groupCount) {
            int offset = group * 3;
            byte first = data[offset];
            byte second = data[offset + 1];
            byte third = data[offset + 2];
            // The XOR masks clear the sign-extended bits that an arithmetic shift leaves on a
            // negative byte. For 0xFF, the shift by 2 gives -1, and -1 ^ 192 cast to byte is 63,
            // the value an unsigned shift would give.
            byte secondLow = (byte)(second & 15);
            byte firstLow = (byte)(first & 3);
            // shift the signed bytes as if they were unsigned
            byte firstHigh = (first & -128) == 0 ? (byte)(first >> 2) : (byte)(first >> 2 ^ 192);
            byte secondHigh = (second & -128) == 0 ? (byte)(second >> 4) : (byte)(second >> 4 ^ 240);
            byte thirdHigh = (third & -128) == 0 ? (byte)(third >> 6) : (byte)(third >> 6 ^ 252);
            // Worked example: bytes 77, 97, 110 give indices 19, (6 | 1<<4) = 22, (1 | 1<<2) = 5
            // and 110 & 63 = 46, which are the characters TWFu.
            encoded[out] = ENCODE_TABLE[firstHigh];
            encoded[out + 1] = ENCODE_TABLE[secondHigh | firstLow << 4];
            encoded[out + 2] = ENCODE_TABLE[thirdHigh | secondLow << 2];
            encoded[out + 3] = ENCODE_TABLE[third & 63];
            group++;
            out += 4;
        }

        int tail = group * 3;
        if(remainderBits == 8) {
            // one byte left: two characters and two '=' pads
            byte first = data[tail];
            byte firstLow = (byte)(first & 3);
            byte firstHigh = (first & -128) == 0 ? (byte)(first >> 2) : (byte)(first >> 2 ^ 192);
            encoded[out] = ENCODE_TABLE[firstHigh];
            encoded[out + 1] = ENCODE_TABLE[firstLow << 4];
            encoded[out + 2] = 61;
            encoded[out + 3] = 61;
        } else if(remainderBits == 16) {
            // two bytes left: three characters and one '=' pad
            byte first = data[tail];
            tail++;
            byte second = data[tail];
            byte secondLow = (byte)(second & 15);
            byte firstLow = (byte)(first & 3);
            byte firstHigh = (first & -128) == 0 ? (byte)(first >> 2) : (byte)(first >> 2 ^ 192);
            byte secondHigh = (second & -128) == 0 ? (byte)(second >> 4) : (byte)(second >> 4 ^ 240);
            encoded[out] = ENCODE_TABLE[firstHigh];
            encoded[out + 1] = ENCODE_TABLE[secondHigh | firstLow << 4];
            encoded[out + 2] = ENCODE_TABLE[secondLow << 2];
            encoded[out + 3] = 61;
        }

        return encoded;
    }

    public static byte[] decode(byte[] data) {
        byte[] filtered = new byte[data.length];
        int filteredLength = 0;

        // keep only '=' and characters of the alphabet
        for(int index = 0; index < data.length; ++index) {
            byte value = data[index];
            // The value >= 0 test keeps negative bytes from indexing the table, so every byte
            // outside ASCII is dropped.
            if(value == 61 || value >= 0 && DECODE_TABLE[value] != -1) {
                filtered[filteredLength] = data[index];
                ++filteredLength;
            }
        }

        byte[] encoded = new byte[filteredLength];
        System.arraycopy(filtered, 0, encoded, 0, filteredLength);
        // Input with no alphabet characters or pads decodes to an empty array.
        if(encoded.length == 0) {
            return new byte[0];
        }

        int groupCount = encoded.length / 4;
        int length = encoded.length;

        // find the length without trailing '=' pads
        do {
            if(encoded[length - 1] != 61) {
                // Each four characters yield three bytes, so the size is the unpadded character
                // count minus one per group. For example, TWE= gives length 3, groupCount 1 and 2
                // bytes.
                byte[] decoded = new byte[length - groupCount];
                int out = 0;

                for(int group = 0; group < groupCount; ++group) {
                    int offset = group * 4;
                    byte third = encoded[offset + 2];
                    byte fourth = encoded[offset + 3];
                    byte firstBits = DECODE_TABLE[encoded[offset]];
                    byte secondBits = DECODE_TABLE[encoded[offset + 1]];
                    if(third != 61 && fourth != 61) {
                        byte thirdBits = DECODE_TABLE[third];
                        byte fourthBits = DECODE_TABLE[fourth];
                        decoded[out] = (byte)(firstBits << 2 | secondBits >> 4);
                        decoded[out + 1] = (byte)((secondBits & 15) << 4 | thirdBits >> 2 & 15);
                        decoded[out + 2] = (byte)(thirdBits << 6 | fourthBits);
                    } else if(third == 61) {
                        // A pad in the third position means the group carries one byte. A pad only
                        // in the fourth position means it carries two.
                        decoded[out] = (byte)(secondBits >> 4 | firstBits << 2);
                    } else if(fourth == 61) {
                        byte thirdBits = DECODE_TABLE[third];
                        decoded[out] = (byte)(firstBits << 2 | secondBits >> 4);
                        decoded[out + 1] = (byte)((secondBits & 15) << 4 | thirdBits >> 2 & 15);
                    }

                    out += 3;
                }

                return decoded;
            }
        } while(--length != 0);

        return new byte[0];
    }
}
