/*
 * Result of importing recent searches: a public Status plus a code and body. Only failure(code,
 * body) fills these, always with UnspecifiedFailure; the status-only factories leave code 0 and
 * body null.
 */
package net.brasaro.android.api.socialskyscanner;

public final class ImportRecentSearchesResult {

    public enum Status {
        Success,
        Unavailable,
        InternalServerError,
        UnspecifiedFailure
    }

    public final Status status;

    private int code;
    private byte[] body;

    private ImportRecentSearchesResult(Status status) {
        this.status = status;
        this.code = 0;
        this.body = null;
    }

    /**
     * Any coded failure is stored as UnspecifiedFailure, keeping the code and body as given.
     */
    private ImportRecentSearchesResult(int code, byte[] body) {
        this.status = Status.UnspecifiedFailure;
        this.code = code;
        this.body = body;
    }

    public static ImportRecentSearchesResult success() {
        return new ImportRecentSearchesResult(Status.Success);
    }

    public static ImportRecentSearchesResult internalServerError() {
        return new ImportRecentSearchesResult(Status.InternalServerError);
    }

    public static ImportRecentSearchesResult failure(int code, byte[] body) {
        return new ImportRecentSearchesResult(code, body);
    }

    /**
     * Prints status and code; the body is not included.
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
     * Ignores body, so two failures with code 500 and different bodies are equal. This matches
     * hashCode, which also uses only status and code.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImportRecentSearchesResult that = (ImportRecentSearchesResult) o;

        if (code != that.code) return false;
        if (status != that.status) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = status.hashCode();
        result = 31 * result + code;
        return result;
    }
}
