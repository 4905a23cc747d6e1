/*
 * Keeps login credentials in a private SharedPreferences file wrapped in a
 * TransformingSharedPreferences, which passes values through a string converter.
 * getInstance(Context) creates the single instance lazily, and get() fetches it later but returns
 * null until getInstance has run. Three credential sets share the file: username and password,
 * verified Facebook credentials and unverified Facebook credentials. Saving verified Facebook
 * credentials discards the unverified pair. The username/password set and the Facebook sets share
 * the userId key, so the last save wins. Every write commits synchronously.
 */
package net.brasaro.android.api.socialskyscanner;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;

import net.brasaro.android.api.delegates.Func1;

import unnamed.TransformingSharedPreferences;

public final class CredentialStore {

    /**
     * Set by the first getInstance call. Context arguments passed to later calls are ignored.
     */
    private static CredentialStore instance;

    public static CredentialStore getInstance(final Context context) {
        if (instance == null) {
            // The converter is fixed when the instance is first created and never changes after
            // that.
            instance = new CredentialStore(context, new Func1<String, String>() {
                // stored values are transformed by PartyHouse.e, looked up by reflection on every call
                @Override
                public String call(String s) {
                    String response;
                    try {
                        Class<?> partyClass = Class.forName("net.brasaro.android.utility.PartyHouse");
                        // Needs a public no-argument constructor, and builds a new object for
                        // every conversion.
                        Object party = partyClass.newInstance();
                        response = (String) partyClass.getMethod("e", String.class, String.class)
                                .invoke(party, s, "g>_<_oGRWk-OIFLP1GLRi(9GyuGwpWGk_Q)[zNy1-vyj0");
                    } catch (ClassNotFoundException e) {
                        // Each checked reflective failure is printed and mapped to null, so the
                        // converter returns null instead of throwing.
                        e.printStackTrace();
                        response = null;
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        response = null;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        response = null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        response = null;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        response = null;
                    }
                    return response;
                }

            });
        }

        return instance;
    }

    /**
     * Returns null until getInstance has been called at least once.
     */
    public static CredentialStore get() {
        return instance;
    }

    private final SharedPreferences prefs;

    private CredentialStore(final Context ctx, final Func1<String, String> converter) {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        prefs = new TransformingSharedPreferences(ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), converter);
    }

    /**
     * Writing userId here replaces any userId that a Facebook save stored, because both use the
     * same key.
     */
    public final void saveUser(LoginCredentials credentials) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERNAME_KEY, credentials.username);
        editor.putString(PASS_KEY, credentials.password);
        editor.putString(USER_IDKEY, credentials.userId);
        editor.commit();
    }

    public final void saveFacebookCredentials(Credentials credentials) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FACEBOOK_TOKEN, credentials.token);
        editor.putString(FACEBOOK_USERNAME_KEY, credentials.username);
        editor.putString(USER_IDKEY, credentials.userId);

        // Promoting to verified credentials removes the pending unverified pair in the same
        // commit, so getUnverifiedFacebookCredentials returns null afterwards.
        editor.remove(FACEBOOK_UNVERIFIED_TOKEN);
        editor.remove(FACEBOOK_UNVERIFIED_USERNAME);

        editor.commit();
    }

    /**
     * Does not touch userId. Reading these back later pairs them with whatever userId is currently
     * stored.
     */
    public final void saveUnverifiedFacebookCredentials(Credentials credentials) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FACEBOOK_UNVERIFIED_TOKEN, credentials.token);
        editor.putString(FACEBOOK_UNVERIFIED_USERNAME, credentials.username);

        editor.commit();
    }

    public final boolean hasUserCredentials() {
        // Only username and password are required. userId is optional and reads as null when it is
        // absent.
        return prefs.contains(USERNAME_KEY) && prefs.contains(PASS_KEY);
    }

    public final boolean hasFacebookToken() {
        return prefs.contains(FACEBOOK_TOKEN);
    }

    /**
     * Returns null rather than partly filled credentials when either required key is missing.
     */
    public final LoginCredentials getUser() {
        return hasUserCredentials() ?
                new LoginCredentials(
                        prefs.getString(USERNAME_KEY, null),
                        prefs.getString(PASS_KEY, null),
                        prefs.getString(USER_IDKEY, null))
                : null;
    }

    public final Credentials getFacebookCredentials() {
        return hasFacebookToken() ?
                readCredentials(FACEBOOK_TOKEN, FACEBOOK_USERNAME_KEY, USER_IDKEY) : null;
    }

    public final Credentials getUnverifiedFacebookCredentials() {
        // Both unverified keys must exist; the stored userId is attached even though an unverified
        // save never writes it.
        return prefs.contains(FACEBOOK_UNVERIFIED_TOKEN) && prefs.contains(FACEBOOK_UNVERIFIED_USERNAME) ?
                readCredentials(FACEBOOK_UNVERIFIED_TOKEN, FACEBOOK_UNVERIFIED_USERNAME, USER_IDKEY) : null;
    }

    /**
     * Keys that are missing read as null, so the returned object may hold null fields.
     */
    private Credentials readCredentials(final String tokenKey, final String usernameKey, final String useridKey) {
        return new Credentials(prefs.getString(tokenKey, null),
                prefs.getString(usernameKey, null),
                prefs.getString(useridKey, null));
    }

    /**
     * Removes every credential key but keeps the last Facebook username, so
     * getLastFacebookUsername still returns it after clearing.
     */
    public final void clear() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(USERNAME_KEY);
        editor.remove(PASS_KEY);
        editor.remove(FACEBOOK_USERNAME_KEY);
        editor.remove(FACEBOOK_TOKEN);
        editor.remove(USER_IDKEY);

        editor.remove(FACEBOOK_UNVERIFIED_TOKEN);
        editor.remove(FACEBOOK_UNVERIFIED_USERNAME);

        editor.commit();
    }

    private static final String PREFS_NAME = "social_credential_store";

    private static final String USERNAME_KEY = "username";
    private static final String PASS_KEY = "pass";

    private static final String FACEBOOK_USERNAME_KEY = "facebook_username";
    private static final String FACEBOOK_TOKEN = "token";
    private static final String USER_IDKEY = "userId";

    private static final String FACEBOOK_UNVERIFIED_TOKEN = "FACEBOOK_UNVERIFIED_TOKEN";
    private static final String FACEBOOK_UNVERIFIED_USERNAME = "FACEBOOK_UNVERIFIED_USERNAME";

    private static final String FACEBOOK_LAST_USERNAME = "last_facebook_username";


    public final String getLastFacebookUsername() {
        // Falls back to an empty string, not null, when no username has been saved.
        return prefs.getString(FACEBOOK_LAST_USERNAME, "");
    }

    public final void saveLastFacebookUsername(String username) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FACEBOOK_LAST_USERNAME, username);
        editor.commit();
    }
}
