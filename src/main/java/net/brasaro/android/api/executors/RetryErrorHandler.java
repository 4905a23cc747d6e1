/*
 * Error handler that retries by asking the session to set a timeout on its own id, up to six
 * times; after that it throws with the configured reason and message until reset.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;

import net.brasaro.android.api.exception.ServerRequestException;

public final class RetryErrorHandler implements ResettableErrorHandler {
    private final int maxRetries;
    private final ServerRequestException.Reason reason;
    private final String message;
    private int retryCount;

    public RetryErrorHandler(ServerRequestException.Reason reason, String message) {
        retryCount = 0;
        maxRetries = 6;
        this.reason = reason;
        this.message = message;
    }

    @Override
    public final void handle(int status, byte[] response, SearchSession session) throws ServerRequestException, IOException {
        // With maxRetries 6, calls one to six retry and the seventh throws; the throwing call does
        // not increase the count.
        if (retryCount >= maxRetries) {
            throw new ServerRequestException(message, reason, status);
        }

        retryCount++;
        session.setTimeout(session.getId());
    }

    @Override
    public final void reset() {
        retryCount = 0;
    }
}
