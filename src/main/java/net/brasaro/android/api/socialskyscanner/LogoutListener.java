/*
 * Completion callback for logout; SocialLogoutHandler implements it to clear local state.
 */
package net.brasaro.android.api.socialskyscanner;

public interface LogoutListener {

    void onComplete();

}
