package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP request: headers are set first, then asking for the status code sends it.
 */
public interface HttpRequest {
    void setHeader(String name, String value);

    int getResponseCode() throws IOException;

    InputStream getInputStream() throws IOException;
}
