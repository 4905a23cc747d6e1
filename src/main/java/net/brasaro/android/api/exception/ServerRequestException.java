/*
 * Exception for a failed server request that carries a Reason category and an HTTP status code
 * beside the message and cause. Both public constructors delegate to the private one: the
 * status-code form sets no cause, and the cause form records a status code of 0.
 */
package net.brasaro.android.api.exception;

public class ServerRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Reason reason;
    private final int statusCode;

    public enum Reason {
        Unknown, ConnectionFailed, InvalidServerResponse, InternalServerError, DatesInPast,
        UrlNotFound, ObsoleteApiVersion, NotAuthorized, JsonParsingFailed, SessionExpired, BadRequest, ApplicationDefaultError
    }

    public ServerRequestException(String message, Reason reason, int statusCode){
        this(message, reason, null, statusCode);
    }

    public ServerRequestException(String message, Reason reason, Throwable cause) {
        this(message, reason, cause, 0);
    }

    private ServerRequestException(String message, Reason reason, Throwable cause, int statusCode) {
        super(message, cause);
        this.reason = reason;
        this.statusCode = statusCode;
    }

    public final Reason getReason() {
        return reason;
    }

}
