package unnamed;

import java.io.IOException;

/**
 * Opens a request for a URL; nothing is sent until the response is asked for.
 */
public interface HttpRequestFactory {
    HttpRequest create(String url) throws IOException;
}
