/*
 * Result of a Facebook login attempt: a public Status, an int code, raw body bytes and Credentials
 * details. Status-only factories set code 0, a null body and Credentials.EMPTY. failure(code,
 * body) gives UnspecifiedFailure with its arguments. Only the public constructor can supply other
 * details or SuccessButVerifyEmail, which has no factory.
 */
package net.brasaro.android.api.socialskyscanner;

import java.util.Arrays;

public final class FacebookLoginResult {

    public final Status status;

    public enum Status {
        Success,
        Conflict,
        BadRequest,
        InvalidEmail,
        ServerError,
        UnspecifiedFailure,
        SuccessButVerifyEmail,
        UnconfirmedEmail
    }

    private int code;
    private byte[] body;
    public final Credentials details;


    private FacebookLoginResult(Status status) {
        this(status, 0, null);
    }

    /**
     * Substitutes Credentials.EMPTY for details, which equals and hashCode dereference without a
     * null check.
     */
    private FacebookLoginResult(Status status, int code, byte[] body) {
        this(status, code, body, Credentials.EMPTY);
    }

    public FacebookLoginResult(Status status, int code, byte[] body, Credentials details) {
        this.status = status;
        this.code = code;
        this.body = body;
        this.details = details;
    }

    public static FacebookLoginResult success() {
        return new FacebookLoginResult(Status.Success);
    }

    public static FacebookLoginResult conflict() {
        return new FacebookLoginResult(Status.Conflict);
    }

    public static FacebookLoginResult invalidEmail() {
        return new FacebookLoginResult(Status.InvalidEmail);
    }

    public static FacebookLoginResult badRequest() {
        return new FacebookLoginResult(Status.BadRequest);
    }

    public static FacebookLoginResult serverError() {
        return new FacebookLoginResult(Status.ServerError);
    }

    public static FacebookLoginResult failure(int code, byte[] body) {
        return new FacebookLoginResult(Status.UnspecifiedFailure, code, body);
    }

    public static FacebookLoginResult unconfirmedEmail() {
        return new FacebookLoginResult(Status.UnconfirmedEmail);
    }



    /**
     * Shows status and code only; body and details are left out of the text.
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("LoginResult{");
        sb.append("status=").append(status);
        sb.append(", code=").append(code);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares code, body contents via Arrays.equals, details and status, so two results holding
     * separate but equal body arrays are equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FacebookLoginResult that = (FacebookLoginResult) o;

        if (code != that.code) return false;
        if (!Arrays.equals(body, that.body)) return false;
        if (!details.equals(that.details)) return false;
        if (status != that.status) return false;

        return true;
    }

    /**
     * Mirrors equals field by field with multiplier 31; a null body adds 0, and a non-null one
     * adds Arrays.hashCode of its contents.
     */
    @Override
    public final int hashCode() {
        int result = status.hashCode();
        result = 31 * result + code;
        result = 31 * result + (body != null ? Arrays.hashCode(body) : 0);
        result = 31 * result + details.hashCode();
        return result;
    }
}
