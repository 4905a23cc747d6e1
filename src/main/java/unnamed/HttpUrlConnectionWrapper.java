/*
 * Adapts an HttpURLConnection to HttpRequest by passing each call straight through, so the
 * connection's own rules on call order and on when the request goes out apply unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * An HttpRequest carried out by an HttpURLConnection.
 */
final class HttpUrlConnectionWrapper implements HttpRequest {

    private final HttpURLConnection connection;

    HttpUrlConnectionWrapper(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void setHeader(String name, String value) {
        // Replaces any earlier value for the same header name, and HttpURLConnection rejects it
        // once connected, so headers must be set before getResponseCode.
        connection.setRequestProperty(name, value);
    }

    @Override
    public final int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }
}
