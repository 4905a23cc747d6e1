/*
 * Collects the distinct, URL-decoded parameter names of a URI's query. It returns null when the
 * URI or its query is null.
 */
package unnamed;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

final class QueryParamParser implements UriKeyProvider {

    @Override
    public final Set<String> getKeys(Uri uri) {
        Set<String> result = null;

        if (uri != null) {
            String query = uri.getQuery();

            if (query != null) {
                // Splits on '&' so every parameter key is collected.
                String[] segments = query.split("&");

                if (segments != null) {
                    result = new HashSet<String>();

                    for (String segment : segments) {
                        // Only the part before the first '=' is kept: a=1=2 gives a, and flag with
                        // no '=' gives flag.
                        String[] keyValue = segment.split("=");
                        try {
                            // Keys are decoded as UTF-8, so a%20b and a+b both become "a b", and
                            // repeated names collapse into one entry of the set.
                            result.add(URLDecoder.decode(keyValue[0], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return result;
    }
}
