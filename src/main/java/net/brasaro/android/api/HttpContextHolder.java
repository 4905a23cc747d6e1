/*
 * Lazily builds one shared HTTP context with an in-memory cookie store under the client
 * cookie-store attribute. The first getContext call creates it and every later call returns that
 * same object, so cookies carry across requests.
 */
package net.brasaro.android.api;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public final class HttpContextHolder
{
    private static HttpContext context = null;

    public static HttpContext getContext()
    {
        if (context == null)
        {
            context = new BasicHttpContext();
            CookieStore store = new BasicCookieStore();
            context.setAttribute(ClientContext.COOKIE_STORE, store);
        }
        return context;
    }
}
