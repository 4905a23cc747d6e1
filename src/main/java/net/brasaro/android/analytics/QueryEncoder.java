package net.brasaro.android.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Writes parameters as a URL query string, "name=value" pairs joined by "&", each part
 * URL-encoded as UTF-8. The order is the map's iteration order.
 */
public final class QueryEncoder {

    private final Map<String, String> params;

    public QueryEncoder(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
