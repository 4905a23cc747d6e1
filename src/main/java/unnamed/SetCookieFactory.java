package unnamed;

import net.brasaro.android.api.delegates.Func2;

import org.apache.http.cookie.SetCookie2;
import org.apache.http.impl.cookie.BasicClientCookie2;

/**
 * Makes the cookie (name, value) that carries a social auth token.
 */
final class SetCookieFactory implements Func2<String, String, SetCookie2> {
    @Override
    public SetCookie2 call(String name, String value) {
        return new BasicClientCookie2(name, value);
    }
}
