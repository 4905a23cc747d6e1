/*
 * Value object pairing a LoginCredentials network with a token, secret and user id; all four are
 * public final and may be null.
 */
package net.brasaro.android.api.socialskyscanner;

public final class SocialCredentials {

    public final LoginCredentials network;
    public final String token;
    public final String secret;
    public final String userId;

    public SocialCredentials(LoginCredentials network, String token, String secret, String userId) {
        this.network = network;
        this.token = token;
        this.secret = secret;
        this.userId = userId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialCredentials that = (SocialCredentials) o;

        // Each field is compared null-safely: two nulls match, while a null and a non-null do not.
        if (network != null ? !network.equals(that.network) : that.network != null) return false;
        if (token != null ? !token.equals(that.token) : that.token != null) return false;
        if (secret != null ? !secret.equals(that.secret) : that.secret != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields as equals with multiplier 31, treating null as 0, so equal
        // objects always hash alike.
        int result = network != null ? network.hashCode() : 0;
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + (secret != null ? secret.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }
}
