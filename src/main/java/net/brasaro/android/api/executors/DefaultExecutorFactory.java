/*
 * Signs POST requests for a search by adding an X-SSAT header built from a generated token, the
 * search's key and the app secret. The four collaborators are supplied once through the
 * constructor and used on each configure call.
 */
package net.brasaro.android.api.executors;

import net.brasaro.android.api.model.Search;

import org.apache.http.client.methods.HttpPost;

import com.solvito.util.Logger;

import unnamed.ValueResolver;
import unnamed.SecretProvider;
import unnamed.IdGenerator;

/**
 * Adds the X-SSAT auth header to POST requests.
 */
public class DefaultExecutorFactory implements RequestConfigurer {

    private static final String LOG_TAG = Logger.buildTag("skyscanner", DefaultExecutorFactory.class);

    private final ValueResolver hasher;
    private final IdGenerator sessionToken;
    private final KeyProvider keyProvider;
    private final SecretProvider appSecret;

    public DefaultExecutorFactory(ValueResolver hasher, IdGenerator sessionToken, KeyProvider keyProvider, SecretProvider appSecret) {
        this.hasher = hasher;
        this.sessionToken = sessionToken;
        this.keyProvider = keyProvider;
        this.appSecret = appSecret;
    }

    @Override
    public final void configure(HttpPost method, Search search) {
        String token = sessionToken.generate();
        String requestKey = keyProvider.getKey(search);
        // The hash input is the request key, then the token, then the app secret, joined in that
        // order; any other order yields a different hash.
        String hash = hasher.resolve(requestKey + token + appSecret.get());
        // The header value is the token followed directly by its hash, with no separator.
        String result = token + hash;
        String logMessage = "Adding auth header: " + result;
        method.addHeader("X-SSAT", result);
    }
}
