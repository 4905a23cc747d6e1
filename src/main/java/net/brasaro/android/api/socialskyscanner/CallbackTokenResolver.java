/*
 * Contract that turns a LogoutListener into a String token.
 */
package net.brasaro.android.api.socialskyscanner;

public interface CallbackTokenResolver {

    String resolve(LogoutListener listener);

}
