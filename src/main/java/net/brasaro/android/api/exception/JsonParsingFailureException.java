package net.brasaro.android.api.exception;

/**
 * Thrown when a server answer cannot be parsed into a search result.
 */
public class JsonParsingFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonParsingFailureException(Throwable cause) {
        super(cause);
    }
}
