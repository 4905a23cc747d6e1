/*
 * Error handler that lets a session be ended up to three times and then fails. Below the limit
 * each call increments the count and ends the session; after that each call throws with the
 * configured reason and message until reset sets the count back to 0.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.exception.ServerRequestException.Reason;

/**
 * Limits the number of retries.
 */
public final class LimitedRetryErrorHandler implements ResettableErrorHandler {

    private final int maxRetries = 3;
    private final Reason reason;
    private final String message;
    private int retryCount = 0;

    public LimitedRetryErrorHandler(Reason reason, String message) {
        this.reason = reason;
        this.message = message;
    }
    
    @Override
    public final void handle(int statusCode, byte[] bytes, SearchSession session) throws ServerRequestException, IOException {
        
        // Counts 0, 1 and 2 let the first three calls through; the fourth sees 3 and throws.
        if (retryCount >= maxRetries) {
            throw new ServerRequestException(message, reason, statusCode);
        }
        
        retryCount++;
        
        session.end();
    }

    @Override
    public final void reset() {
        retryCount = 0;
    }
}
