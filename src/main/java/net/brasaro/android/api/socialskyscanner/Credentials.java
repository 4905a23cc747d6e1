/*
 * Holds a token, a username and a user id. token and username are final, while userId can be
 * reassigned after construction.
 */
package net.brasaro.android.api.socialskyscanner;

public final class Credentials {

    /**
     * Shared instance whose three fields are all empty strings.
     */
    public static final Credentials EMPTY = new Credentials("","", "");

    public final String token;
    public final String username;
    public String userId;

    public Credentials(String token, String username, String userId) {
        this.token = token;
        this.username = username;
        this.userId = userId;
    }

    /**
     * Equality and the hash below use only token and username. Two instances that differ only in
     * userId are therefore equal and share a hash code, which keeps hashCode consistent with
     * equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Credentials that = (Credentials) o;

        if (token != null ? !token.equals(that.token) : that.token != null) return false;
        if (username != null ? !username.equals(that.username) : that.username != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = token != null ? token.hashCode() : 0;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        return result;
    }
}
