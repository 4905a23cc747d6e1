/*
 * Registers a new email account through the SocialLoginApi from ServiceRegistry, then signs in
 * before and after the server marks it confirmed. Call adapts the callback API: start issues the
 * request with the Call itself as callback, and await polls for the value. The final part sets
 * AppConfiguration.sessionFlag on to check the account token and the auth URL, then restores the
 * flag and clears CredentialStore.
 */
package net.brasaro.android.api.socialskyscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import net.brasaro.android.Host;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.delegates.Action1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ServiceRegistry;

/** Email registration and sign-in through the app's social service against the account server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginServiceTest {

    /** Runs one call of the service and waits (up to 10 s, idling the main looper) for its callback. */
    private abstract static class Call<T> implements Action1<T> {
        /**
         * Set from the callback and read by the waiting loop; null means no answer yet, so a
         * callback that passes null counts as no answer.
         */
        private final AtomicReference<T> result = new AtomicReference<T>();

        abstract void start();

        @Override
        public void call(T value) {
            result.set(value);
        }

        /**
         * start runs inside await, so the wait always begins right after the request. It waits at
         * most 200 × 50 ms, about 10 s.
         */
        T await() throws InterruptedException {
            start();
            for (int i = 0; i < 200 && result.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertNotNull("no answer", result.get());
            return result.get();
        }
    }

    private static LoginResult.Status signIn(final SocialLoginApi service, final LoginCredentials credentials) throws Exception {
        return new Call<LoginResult>() {
            void start() {
                service.loginWithEmail(credentials, this);
            }
        }.await().status;
    }

    @Test
    public void aConfirmedUserSignsInWithATokenAndTheAccountCookie() throws Exception {
        LocalServer server = Host.server();
        final SocialLoginApi service = ServiceRegistry.getSearchApi();
        // nanoTime makes the address new on each run, so registration cannot meet an existing
        // account.
        String email = "traveller" + System.nanoTime() + "@example.com";
        final LoginCredentials credentials = new LoginCredentials(email, "secret-1", null);

        assertEquals(RegistrationResult.Status.Success, new Call<RegistrationResult>() {
            void start() {
                service.register(credentials, this);
            }
        }.await().status);
        // An unconfirmed account gives NotConfirmed even with the right password, while a wrong
        // password gives BadCredentials.
        assertEquals(LoginResult.Status.NotConfirmed, signIn(service, credentials));
        assertEquals(LoginResult.Status.BadCredentials, signIn(service, new LoginCredentials(email, "wrong-1", null)));

        server.setConfirmed(email, true);
        assertEquals(LoginResult.Status.Success, signIn(service, credentials));
        // A successful sign-in fills userId on the credentials object that was passed in.
        assertNotNull(credentials.userId);

        // Saved so the finally block can restore it for later tests.
        boolean social = AppConfiguration.sessionFlag;
        AppConfiguration.sessionFlag = true;
        try {
            // The token the history calls send, and the account id the ssaccounts cookie carried.
            assertFalse(ServiceRegistry.getAccountApi().resolve(null).isEmpty());
            // With the flag on, getAuthUrl must answer with the signed-in user's id.
            assertEquals(credentials.userId, new Call<String>() {
                void start() {
                    service.getAuthUrl(this, null);
                }
            }.await());
        } finally {
            AppConfiguration.sessionFlag = social;
            // Signed out again, as the app's logout does, for the tests that follow.
            CredentialStore.get().clear();
        }
    }
}
