/*
 * Routes each response to a handler chosen by HTTP status code and keeps the retry counters
 * consistent. Statuses in the retry set go to a no-op handler and reset all three counting
 * handlers. Other statuses use the map entry or else the default handler, and the 409 and 404
 * handlers are reset whenever a different handler is picked.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.exception.ServerRequestException.Reason;

import org.apache.http.HttpStatus;

/**
 * Looks up response handlers by http status code, calling them to handle the response, resetting retries when required.
 */
final class StatusResponseHandler implements ResponseHandler {

    private static final ResponseHandler noOpHandler = new NoOpResponseHandler();

    private final ResettableErrorHandler defaultHandler;
    private final Map<Integer, ResponseHandler> handlersByStatus;
    private final ResettableErrorHandler notFoundHandler;
    private final ResettableErrorHandler conflictHandler;

    private final Set<Integer> retryStatuses;

    StatusResponseHandler(Set<Integer> retryStatuses, ResettableErrorHandler defaultHandler, Map<Integer, ResponseHandler> handlersByStatus) {
        this.defaultHandler = defaultHandler;
        this.handlersByStatus = handlersByStatus;
        this.retryStatuses = retryStatuses;
        this.conflictHandler = new RetryErrorHandler(Reason.InvalidServerResponse, "Server failed to open session");
        // These entries are written into the caller's map, replacing any handler the caller had
        // for 409 or 404.
        handlersByStatus.put(HttpStatus.SC_CONFLICT, this.conflictHandler);
        this.notFoundHandler = new LimitedRetryErrorHandler(Reason.SessionExpired, "only three retries allowed for 404");
        handlersByStatus.put(HttpStatus.SC_NOT_FOUND, this.notFoundHandler);
    }


    @Override
    public final void handle(int statusCode, byte[] bytes, SearchSession session) throws ServerRequestException, IOException {

        ResponseHandler handler;

        // The retry set is checked first, so a status that is in both the set and the map gets the
        // no-op handler.
        if (retryStatuses.contains(statusCode)) {
            handler = noOpHandler;
            notFoundHandler.reset();
            conflictHandler.reset();
            defaultHandler.reset();
        } else {
            handler = handlersByStatus.get(statusCode);

            if (handler == null) {
                handler = defaultHandler;
            }

            // Only a consecutive run of one status keeps its count: with 404, 404, 409, 404 the
            // 409 resets the 404 count, so the last 404 counts as the first again.
            if (handler != conflictHandler) {
                conflictHandler.reset();
            }
            if (handler != notFoundHandler) {
                notFoundHandler.reset();
            }
        }

        handler.handle(statusCode, bytes, session);

    }


}
