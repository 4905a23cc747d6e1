/*
 * Holds the headers and raw body of a response.
 */
package net.brasaro.android.api.executors;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

final class ResponseData {
    public Map<String, String> headers = new HashMap<String, String>();
    public byte[] body;

    /**
     * A later header with the same name overwrites an earlier one, so only its last value is kept.
     */
    public final void copyHeaders(Header[] headers) {
        for (Header header: headers) {
            this.headers.put(header.getName(), header.getValue());
        }
    }
}
