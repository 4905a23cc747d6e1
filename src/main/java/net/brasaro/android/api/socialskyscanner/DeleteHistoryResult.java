/*
 * Result of a delete-history call holding one Status, built only through static factories because
 * the constructor is private.
 */
package net.brasaro.android.api.socialskyscanner;

public final class DeleteHistoryResult {

    public enum Status {
        Success,
        Unavailable,
        UnspecifiedFailure,
        InternalServerError
    }

    private Status status;

    private DeleteHistoryResult(Status status) {
        this.status = status;
    }

    public static DeleteHistoryResult success() {
        return new DeleteHistoryResult(Status.Success);
    }

    public static DeleteHistoryResult unspecifiedFailure() {
        return new DeleteHistoryResult(Status.UnspecifiedFailure);
    }

    /**
     * Produces the same InternalServerError status as internalServerError, so results from either
     * factory compare equal.
     */
    public static DeleteHistoryResult internalError() {
        return new DeleteHistoryResult(Status.InternalServerError);
    }

    public static DeleteHistoryResult internalServerError() {
        return new DeleteHistoryResult(Status.InternalServerError);
    }

    @Override
    public final String toString() {
        return "DeleteHistoryResult{" +
                "status=" + status +
                '}';
    }

    /**
     * Equal when the class matches exactly and the status is the same; hashCode uses the status
     * alone to stay consistent with this.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeleteHistoryResult that = (DeleteHistoryResult) o;

        if (status != that.status) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return status != null ? status.hashCode() : 0;
    }
}
