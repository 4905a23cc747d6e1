package net.brasaro.android.api.executors;

import java.io.IOException;

import net.brasaro.android.api.exception.ServerRequestException;

/**
 * Handles error statuses no other handler takes: the request is retried after the session's delay
 * up to three times in a row, then the given reason is thrown until reset.
 */
public final class FallbackErrorHandler implements ResettableErrorHandler {
    private final int maxRetries = 3;
    private final ServerRequestException.Reason reason;
    private final String message;
    private int retryCount = 0;

    public FallbackErrorHandler(ServerRequestException.Reason reason, String message) {
        this.reason = reason;
        this.message = message;
    }

    @Override
    public final void handle(int status, byte[] response, SearchSession session) throws ServerRequestException, IOException {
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
