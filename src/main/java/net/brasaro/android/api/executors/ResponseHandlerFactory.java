/*
 * Builds the response handler used to judge a search's HTTP status. Codes 200 and 201 count as
 * success. Four error codes (400, 401, 403 and 500) each map to a handler that throws a
 * ServerRequestException with a fixed message and reason. These sets are handed to a
 * StatusResponseHandler together with a CompositeErrorHandler.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.brasaro.android.api.exception.ServerRequestException;

public final class ResponseHandlerFactory {
	public static ResponseHandler create() {

		// The status codes that are treated as success.
		final Set<Integer> successStatusCodes = new HashSet<Integer>();
		successStatusCodes.add(200);
		successStatusCodes.add(201);

		final Map<Integer, ResponseHandler> errorHandlers = new HashMap<Integer, ResponseHandler>();
		errorHandlers.put(401, ResponseHandlerFactory.createHandler("Not Authorized", ServerRequestException.Reason.NotAuthorized));
		errorHandlers.put(500, ResponseHandlerFactory.createHandler("Internal Server Error", ServerRequestException.Reason.InternalServerError));
		// A 403 is reported with reason ObsoleteApiVersion, so callers should tell cases apart by
		// reason, not by message.
		errorHandlers.put(403, ResponseHandlerFactory.createHandler("Forbidden", ServerRequestException.Reason.ObsoleteApiVersion));
		errorHandlers.put(400, ResponseHandlerFactory.createHandler("Bad Request", ServerRequestException.Reason.BadRequest));

		return new StatusResponseHandler(successStatusCodes, new CompositeErrorHandler(), errorHandlers);
	}

	/**
	 * Each handler ignores the body and session and always throws, using the fixed message and
	 * reason but the real status code.
	 */
	private static ResponseHandler createHandler(final String error, final ServerRequestException.Reason reason) {
		return new ResponseHandler() {
			@Override
			public final void handle(int statusCode, byte[] responseData, SearchSession session) throws ServerRequestException, IOException {
				throw new ServerRequestException(error, reason, statusCode);
			}
		};
	}
}
