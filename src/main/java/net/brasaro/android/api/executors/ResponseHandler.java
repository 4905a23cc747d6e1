package net.brasaro.android.api.executors;

import java.io.IOException;

import net.brasaro.android.api.exception.ServerRequestException;

/**
 * Handles a server response with the given http status code.
 */
public interface ResponseHandler {
    /**
     * May end the session or throw to stop the request.
     */
    void handle(int statusCode, byte[] bytes, SearchSession session) throws ServerRequestException, IOException;
}
