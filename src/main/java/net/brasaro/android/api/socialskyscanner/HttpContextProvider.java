/*
 * Holds an Apache HttpContext; the setter also receives a domain string.
 */
package net.brasaro.android.api.socialskyscanner;

import org.apache.http.protocol.HttpContext;

public interface HttpContextProvider {

    HttpContext getContext();

    void setContext(HttpContext context, String domain);

}
