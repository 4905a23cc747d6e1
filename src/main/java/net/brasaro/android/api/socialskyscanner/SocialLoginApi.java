/*
 * Declares the account operations behind social sign-in: fetching an auth URL, Facebook login,
 * email login and registration, and resending verification emails, next to direct queries of the
 * current login state.
 */
package net.brasaro.android.api.socialskyscanner;

import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Action2;

/**
 * Results arrive through the callbacks rather than return values. Only isLoggedIn,
 * isFacebookConnected and getProviderName answer directly.
 */
public interface SocialLoginApi {
    boolean isLoggedIn();

    void getAuthUrl(Action1<String> onSuccess, LogoutListener onError);

    boolean isFacebookConnected();

    String getProviderName();

    /**
     * Unlike loginWithFacebookAsync, the callback is handed a Credentials together with the
     * result.
     */
    void loginWithFacebook(Credentials credentials, Action2<Credentials, FacebookLoginResult> callback);

    void loginWithFacebookAsync(Credentials credentials, Action1<FacebookLoginResult> onSuccess);

    void register(LoginCredentials credentials, Action1<RegistrationResult> callback);

    void loginWithEmail(LoginCredentials credentials, Action1<LoginResult> callback);

    void resendFacebookEmail(Credentials credentials, Action2<Credentials, ResendEmailResult> onSuccess);

    void resendVerificationEmail(LoginCredentials credentials, Action1<ResendEmailResult> onSuccess);
}
