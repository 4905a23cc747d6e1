package unnamed;

import org.apache.http.client.methods.HttpGet;

/**
 * Gets the request before it is sent, e.g. to add headers.
 */
public interface RequestInterceptor {
    void intercept(HttpGet request);
}
