package net.brasaro.android.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class UtmLinkBuilder {
    private UtmLinkBuilder() {
    }

    /**
     * source must be non-null. "email_app" gets medium "e-mail", and any other source gets
     * "social"; the campaign is always "android".
     */
    public static String build(String baseUrl, String source) {
        String link;
        if (source.equals("email_app")) {
            link = applyUtm(baseUrl, source, "e-mail", "android");
        } else {
            link = applyUtm(baseUrl, source, "social", "android");
        }
        return link;
    }

    /**
     * Applies the 3 utm parameters to the url specified using the values specified, overwriting any existing values.
     *
     * @param baseUrl  Base Url to work with. Ideally without any utm params as unspecified params will be untouched.
     * @param source   utm_source parameter
     * @param medium   utm_medium parameter
     * @param campaign utm_campaign parameter
     * @return baseUrl with utm parameters in.
     */
    private static String applyUtm(String baseUrl, String source, String medium, String campaign) {
        URI uri = URI.create(baseUrl);
        List<NameValuePair> urlParams = URLEncodedUtils.parse(uri, "UTF-8");

        // Each set removes any existing value and appends the new one, so duplicates collapse into
        // one parameter at the end.
        setParam(urlParams, "utm_source", source);
        setParam(urlParams, "utm_medium", medium);
        setParam(urlParams, "utm_campaign", campaign);

        // Any utm_name parameter is dropped from the link.
        removeParam(urlParams, "utm_name");

        String query = uri.getRawQuery();
        String replacement = URLEncodedUtils.format(urlParams, "UTF-8");
        if (query == null) {
            String link = uri.toString();
            String fragment = uri.getRawFragment();
            int end = fragment == null ? link.length() : link.length() - fragment.length() - 1;
            return link.substring(0, end) + "?" + replacement + link.substring(end);
        }
        return uri.toString().replace(query, replacement);
    }

    private static void removeParam(List<NameValuePair> params, String paramName) {
        // Matches are collected first and removed afterwards, because removing from the list while
        // iterating over it would throw ConcurrentModificationException.
        List<NameValuePair> matchedParams = new ArrayList<NameValuePair>();
        for (NameValuePair param : params) {
            if (param.getName().equals(paramName)) {
                matchedParams.add(param);
            }
        }
        params.removeAll(matchedParams);
    }

    private static void setParam(List<NameValuePair> params, String name, String value) {
        NameValuePair param = new BasicNameValuePair(name, value);
        removeParam(params, name);
        params.add(param);
    }

}
