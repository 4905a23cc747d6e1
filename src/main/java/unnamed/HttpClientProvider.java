/*
 * Resolves any input string to fixed-length digest text of 64 hex characters; a null input throws
 * NullPointerException at getBytes.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the auth header input: the lower-case hex SHA-256 digest of the UTF-8 text.
 */
public final class HttpClientProvider implements ValueResolver {

    @Override
    public final String resolve(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. Masking with 0xF removes sign
                // extension, so byte -1 becomes "ff", and forDigit gives lower-case letters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
