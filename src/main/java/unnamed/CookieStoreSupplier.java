package unnamed;

import net.brasaro.android.api.delegates.Func0;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * A fresh cookie store for each request context.
 */
final class CookieStoreSupplier implements Func0<CookieStore> {
    @Override
    public CookieStore call() {
        return new BasicCookieStore();
    }
}
