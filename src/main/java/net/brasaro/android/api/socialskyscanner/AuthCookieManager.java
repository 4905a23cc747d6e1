/*
 * Supplies Apache HttpClient contexts that carry a cookie store, and plants the authentication
 * cookie into them. getContext builds a context from the two providers and attaches the store
 * under the client's cookie-store attribute. setContext and getCookieValue find the store again
 * through that same attribute, so they only act on contexts that have a store under that key. The
 * cookie's domain and port are both taken from the configured host string.
 */
package net.brasaro.android.api.socialskyscanner;

import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.delegates.Func2;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.SetCookie2;
import org.apache.http.protocol.HttpContext;

import unnamed.EnvironmentConfig;

public final class AuthCookieManager implements HttpContextProvider {

    /**
     * Builds a cookie from a name and a value; setContext then fills in its port, path and domain.
     */
    private final Func2<String, String, SetCookie2> cookieFactory;
    private final Func0<CookieStore> cookieStoreProvider;
    private final Func0<HttpContext> httpContextProvider;
    private final EnvironmentConfig endpoints;

    public AuthCookieManager(
            Func2<String, String, SetCookie2> cookieFactory,
            Func0<CookieStore> cookieStoreProvider,
            Func0<HttpContext> httpContextProvider,
            EnvironmentConfig endpoints) {
        this.cookieFactory = cookieFactory;
        this.cookieStoreProvider = cookieStoreProvider;
        this.httpContextProvider = httpContextProvider;
        this.endpoints = endpoints;
    }

    @Override
    public final HttpContext getContext() {
        // Both providers are asked again on every call, so whether contexts share one store
        // depends on what the providers return.
        CookieStore cookieStore = cookieStoreProvider.call();
        HttpContext httpContext = httpContextProvider.call();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        return httpContext;
    }

    @Override
    public final void setContext(HttpContext context, String cookieValue) {
        // A context without a store makes this call do nothing, and the cookie value is dropped
        // without any error.
        CookieStore cookieStore = getCookieStore(context);
        if (cookieStore != null) {
            SetCookie2 cookie = cookieFactory.call("ssauth", cookieValue);
            String host = endpoints.getHost();
            // The host must have the form "name:port". For example, "myhost:8080" gives port 8080
            // and domain "myhost". A host without a colon throws ArrayIndexOutOfBoundsException,
            // and a port that is not numeric throws NumberFormatException.
            cookie.setPorts(new int[] { Integer.valueOf(host.split(":")[1]) });
            cookie.setPath("/");
            cookie.setDomain(host.split(":")[0]);
            cookieStore.addCookie(cookie);
        }
    }

    public static String getCookieValue(HttpContext context, String key) {
        CookieStore cookieStore = getCookieStore(context);
        if (cookieStore != null) {
            // Returns the value of the first cookie whose name matches exactly, with case
            // counting. It returns null when no cookie matches or when the context has no store.
            for (Cookie cookie : cookieStore.getCookies()) {
                if (cookie.getName().equals(key)) {
                    return cookie.getValue();
                }
            }

            return null;
        }

        return null;
    }

    private static CookieStore getCookieStore(HttpContext context) {
        // The cast assumes that anything stored under this attribute is a CookieStore; an absent
        // attribute yields null.
        return (CookieStore) context.getAttribute(ClientContext.COOKIE_STORE);
    }

}
