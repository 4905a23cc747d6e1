package unnamed;

import net.brasaro.android.api.delegates.Func0;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * A fresh HTTP context for each request.
 */
final class HttpContextSupplier implements Func0<HttpContext> {
    @Override
    public HttpContext call() {
        return new BasicHttpContext();
    }
}
