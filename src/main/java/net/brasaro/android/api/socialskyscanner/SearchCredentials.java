/*
 * Groups Credentials with three extra string values into one value object, compared field by field
 * with null-safe checks.
 */
package net.brasaro.android.api.socialskyscanner;

public final class SearchCredentials {
    
    public final Credentials credentials;
    public final String primaryValue;
    public final String secondaryValue;
    public final String tertiaryValue;

    public SearchCredentials(Credentials credentials, String primaryValue, String secondaryValue, String tertiaryValue) {
        this.credentials = credentials;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.tertiaryValue = tertiaryValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SearchCredentials that = (SearchCredentials) o;

        // Uses Credentials.equals, which ignores userId. Two instances whose credentials differ
        // only in userId therefore still compare equal.
        if (credentials != null ? !credentials.equals(that.credentials) : that.credentials != null)
            return false;
        if (primaryValue != null ? !primaryValue.equals(that.primaryValue) : that.primaryValue != null)
            return false;
        if (secondaryValue != null ? !secondaryValue.equals(that.secondaryValue) : that.secondaryValue != null)
            return false;
        return tertiaryValue != null ? tertiaryValue.equals(that.tertiaryValue) : that.tertiaryValue == null;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals and relies on Credentials.hashCode, so equal objects
        // hash alike. When every field is null, the result is 0.
        int result = credentials != null ? credentials.hashCode() : 0;
        result = 31 * result + (primaryValue != null ? primaryValue.hashCode() : 0);
        result = 31 * result + (secondaryValue != null ? secondaryValue.hashCode() : 0);
        result = 31 * result + (tertiaryValue != null ? tertiaryValue.hashCode() : 0);
        return result;
    }

}
