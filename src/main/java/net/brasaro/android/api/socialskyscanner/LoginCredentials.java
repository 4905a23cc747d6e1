package net.brasaro.android.api.socialskyscanner;

/**
 * An e-mail sign-in: the address (read as both username and email), the password and, once a
 * sign-in has answered, the account's user id. Compared by address and password.
 */
public final class LoginCredentials {

    public final String username;
    public final String email;
    public final String password;
    public String userId;

    public LoginCredentials(String email, String password, String userId) {
        this.username = email;
        this.email = email;
        this.password = password;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginCredentials that = (LoginCredentials) o;

        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }
}
