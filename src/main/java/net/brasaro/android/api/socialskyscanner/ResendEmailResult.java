/*
 * Result of a resend-email request holding one of five Status values, returned through static
 * factories that hand out shared instances.
 */
package net.brasaro.android.api.socialskyscanner;

public final class ResendEmailResult {

    public enum Status {
        Success,
        BadRequest,
        UserNotFound,
        ServerError,
        UnspecifiedFailure
    }

    /**
     * Each status gets one instance, built at class load. Because the constructor is private,
     * these five are the only instances, so results with the same status are the same object and
     * == matches them.
     */
    private static final ResendEmailResult successResult = new ResendEmailResult(Status.Success);
    private static final ResendEmailResult badRequestResult = new ResendEmailResult(Status.BadRequest);
    private static final ResendEmailResult userNotFoundResult = new ResendEmailResult(Status.UserNotFound);
    private static final ResendEmailResult serverErrorResult = new ResendEmailResult(Status.ServerError);
    private static final ResendEmailResult unspecifiedFailureResult = new ResendEmailResult(Status.UnspecifiedFailure);

    /**
     * Nothing reassigns it after construction, so sharing one instance among callers never changes
     * what another caller sees.
     */
    private Status status;

    private ResendEmailResult(Status status) {
        this.status = status;
    }

    public static ResendEmailResult success() {
        return successResult;
    }

    public static ResendEmailResult badRequest() {
        return badRequestResult;
    }

    public static ResendEmailResult userNotFound() {
        return userNotFoundResult;
    }

    public static ResendEmailResult serverError() {
        return serverErrorResult;
    }

    public static ResendEmailResult unspecifiedFailure() {
        return unspecifiedFailureResult;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("ResendEmailResult{");
        sb.append("status=").append(this.status);
        sb.append('}');
        return sb.toString();
    }

}
