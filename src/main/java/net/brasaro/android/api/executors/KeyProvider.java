package net.brasaro.android.api.executors;

import net.brasaro.android.api.model.Search;

/**
 * Provides the key of a search that goes into the auth header of requests to the server.
 */
public interface KeyProvider {

    /**
     * The key is hashed together with a session token and the app secret.
     */
    String getKey(Search search);
}
