package net.brasaro.android.api.executors;

import java.io.IOException;

import net.brasaro.android.api.exception.ServerRequestException;

/**
 * A response handler that does nothing.
 */
final class NoOpResponseHandler implements ResponseHandler {

    /**
     * Retry statuses are handled by this handler in StatusResponseHandler, after retry counters
     * are reset.
     */
    @Override
    public final void handle(int statusCode, byte[] bytes, SearchSession session) throws ServerRequestException, IOException {
        // do nothing
    }

}
