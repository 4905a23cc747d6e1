/*
 * Routes error responses by status: 4xx codes go to a fallback handler set up with
 * ApplicationDefaultError, and every other status goes to an inline handler that always throws.
 * reset clears only the fallback handler, because the inline handler keeps no state.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;

import net.brasaro.android.api.exception.ServerRequestException;

import unnamed.ReasonParser;

public final class CompositeErrorHandler implements ResettableErrorHandler {
    private final ResponseHandler serverErrorHandler;
    private final FallbackErrorHandler defaultErrorHandler;

    public CompositeErrorHandler() {
        serverErrorHandler = new ResponseHandler() {
            @Override
            public final void handle(int status, byte[] response, SearchSession session) throws ServerRequestException, IOException {
                // The reason is parsed from the response body. If none is found, the error is
                // reported as InternalServerError; in both cases the exception keeps the original
                // status code.
                ServerRequestException.Reason reason = ReasonParser.parseReason(response);
                if (reason != null) {
                    throw new ServerRequestException("Server request failed with status code " + status, reason, status);
                } else {
                    throw new ServerRequestException("Internal Server Error", ServerRequestException.Reason.InternalServerError, status);
                }
            }
        };

        defaultErrorHandler = new FallbackErrorHandler(ServerRequestException.Reason.ApplicationDefaultError, "default server error being applied");
    }

    @Override
    public final void handle(int status, byte[] response, SearchSession session) throws ServerRequestException, IOException {
        // Statuses 400 to 499 inclusive go to the fallback handler.
        if (status >= 400 && status < 500) {
            defaultErrorHandler.handle(status, response, session);
        } else {
            serverErrorHandler.handle(status, response, session);
        }
    }

    @Override
    public final void reset() {
        defaultErrorHandler.reset();
    }
}
