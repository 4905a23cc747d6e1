/*
 * Result of a login attempt carrying a public Status, built through static factories since both
 * constructors are private. failure(code, body) is the only path that records a code and body, and
 * it always sets UnspecifiedFailure; every other factory leaves code 0 and body null.
 */
package net.brasaro.android.api.socialskyscanner;

public final class LoginResult {

    public enum Status {
        Success,
        BadCredentials,
        NotConfirmed,
        TooMany,
        UnspecifiedFailure,
        ServerError
    }

    public final Status status;

    private int code;
    private byte[] body;


    private LoginResult(Status status) {
        this.status = status;
        this.code = 0;
        this.body = null;
    }

    private LoginResult(int code, byte[] body) {
        this.status = Status.UnspecifiedFailure;
        this.code = code;
        this.body = body;
    }

    public static LoginResult success() {
        return new LoginResult(Status.Success);
    }

    public static LoginResult badCredentials() {
        return new LoginResult(Status.BadCredentials);
    }

    public static LoginResult failure(int code, byte[] body) {
        return new LoginResult(code, body);
    }

    public static LoginResult notConfirmed() {
        return new LoginResult(Status.NotConfirmed);
    }

    public static LoginResult tooMany() {
        return new LoginResult(Status.TooMany);
    }

    public static LoginResult serverError() {
        return new LoginResult(Status.ServerError);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("LoginResult{");
        sb.append("status=").append(status);
        sb.append(", code=").append(code);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Equality uses status and code and ignores body, so failure(401, a) equals failure(401, b)
     * for any bodies a and b.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginResult that = (LoginResult) o;

        if (code != that.code) return false;
        if (status != that.status) return false;

        return true;
    }

    /**
     * Combines the same two fields as equals: with status hash h and code 500, the result is 31 *
     * h + 500.
     */
    @Override
    public final int hashCode() {
        int result = status.hashCode();
        result = 31 * result + code;
        return result;
    }
}
