package com.solvito.android.storage;

import java.io.IOException;

/**
 * Thrown by a Cache when an entry cannot be read or written.
 */
public class CacheAccessError extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheAccessError(String message, IOException cause) {
        super(message, cause);
    }

    public CacheAccessError(IOException cause) {
        super(cause);
    }
}
