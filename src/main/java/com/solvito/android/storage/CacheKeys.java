/*
 * Turns a resource Uri into a relative file path for use as a cache key. It takes the host and
 * path, then adds one "_name_value" pair per query parameter. Slashes become the platform
 * separator, ':', '?' and '&' become '-', and whole dot segments are neutralised.
 */
package com.solvito.android.storage;

import android.net.Uri;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

import unnamed.UriCompat;

public final class CacheKeys {

    public CacheKeys() {
    }

    /**
     * Example: host "h", path "/img/a.png" and query w=10 give "h/img/a.png_w_10", and ':' in a
     * port-free path stays untouched only if absent.
     */
    public static String buildCacheKey(final Uri uri) {
        String key = uri.getHost() + uri.getPath();
        key += buildQuerySuffix(uri);
        // Replace path separators with java platform path separator
        key = key.replace("/", File.separator);
        // Replace invalid characters
        key = key.replaceAll("[:\\?&]", "-");
        // Dot segments would step out of the cache folder
        return replaceDotSegments(key);
    }

    private static String replaceDotSegments(final String key) {
        // The -1 limit keeps trailing empty segments, so the separators are rebuilt exactly; only
        // whole "." or ".." segments change, to "-" or "--".
        final String[] segments = key.split(Pattern.quote(File.separator), -1);
        final StringBuilder sb = new StringBuilder(key.length());
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                sb.append(File.separator);
            }
            String segment = segments[i];
            if (".".equals(segment) || "..".equals(segment)) {
                segment = segment.replace('.', '-');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    private static String buildQuerySuffix(final Uri uri) {
        String querySuffix = "";
        Set<String> paramNames = UriCompat.getInstance().getQueryParameterNames(uri);
        // A Uri without a query adds nothing; a repeated parameter name appears once in the set.
        if (paramNames != null && paramNames.size() != 0) {
            final StringBuilder sb = new StringBuilder();
            for (String paramName : paramNames) {
                sb.append("_").append(paramName)
                  .append("_").append(uri.getQueryParameter(paramName));
            }
            querySuffix = sb.toString();
        }
        return querySuffix;
    }
}
