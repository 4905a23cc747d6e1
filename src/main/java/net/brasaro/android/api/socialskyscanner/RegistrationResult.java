/*
 * Serializable result of a registration attempt. Its status, code and bytes are public final
 * fields set once by private constructors and reached through static factories. Status-only
 * factories leave code 0 and bytes null, while failure(code, bytes) always yields
 * UnspecifiedFailure with the given values. Equality and hashCode use status and code only.
 */
package net.brasaro.android.api.socialskyscanner;

import java.io.Serializable;

public class RegistrationResult implements Serializable {
    public enum Status {
        Success,
        BadCredentials,
        UnconfirmedRegistration,
        UnspecifiedFailure,
        AlreadyRegistered,
        ServerError,
        BadRequest
    }

    public final Status status;

    /**
     * Zero except in results from failure(code, bytes).
     */
    public final int code;
    public final byte[] bytes;

    /**
     * An explicit serialization id, so the JVM does not derive one from the class shape; changing
     * it stops previously serialized results from being read back.
     */
    private static final long serialVersionUID = 1L;

    private RegistrationResult(Status status) {
        this.status = status;
        this.code = 0;
        this.bytes = null;
    }

    private RegistrationResult(int code, byte[] bytes) {
        this.status = Status.UnspecifiedFailure;
        this.code = code;
        this.bytes = bytes;
    }

    public static RegistrationResult success() {
        return new RegistrationResult(Status.Success);
    }

    public static RegistrationResult unconfirmedRegistration() {
        return new RegistrationResult(Status.UnconfirmedRegistration);
    }

    public static RegistrationResult badRequest() {
        return new RegistrationResult(Status.BadRequest);
    }

    public static RegistrationResult alreadyRegistered() {
        return new RegistrationResult(Status.AlreadyRegistered);
    }

    public static RegistrationResult serverError() {
        return new RegistrationResult(Status.ServerError);
    }

    public static RegistrationResult failure(int code, byte[] bytes) {
        return new RegistrationResult(code, bytes);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LoginResult{");
        sb.append("status=").append(status);
        sb.append(", code=").append(code);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The getClass check means a subclass instance never equals a RegistrationResult; bytes take
     * no part in the comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegistrationResult that = (RegistrationResult) o;

        if (code != that.code) return false;
        if (status != that.status) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        result = 31 * result + code;
        return result;
    }
}
