/*
 * Opens a connection for a URL string through New Relic's HttpInstrumentation and wraps it as an
 * HttpRequest.
 */
package unnamed;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnectionFactory implements HttpRequestFactory {
    @Override
    public final HttpRequest create(String url) throws IOException {
        // A URL whose scheme is not HTTP fails the HttpURLConnection cast.
        return new HttpUrlConnectionWrapper((HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection()));
    }
}
