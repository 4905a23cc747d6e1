/*
 * Fetches a string over HTTP with an If-Modified-Since header and turns the response into a
 * StringDownloadResult. The status code picks a handler from a shared static table. A 200 reads
 * the body as Success, and a 304 gives an empty NotModified result. Any other status, or an
 * IOException, leaves the default empty Failure result.
 */
package net.brasaro.android.utility;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;

import net.brasaro.android.ads.AdConfigDownloader;
import net.brasaro.android.ads.StringDownloadResult;
import net.brasaro.android.api.delegates.Func1;

import unnamed.HttpRequest;
import unnamed.HttpRequestFactory;

public final class ConditionalStringDownloader implements AdConfigDownloader {

    private static final String log = Logger.buildTag("Skyscanner", ConditionalStringDownloader.class);
    /**
     * Filled once in the static block and only read afterwards; statuses absent from it fall
     * through to Failure.
     */
    private static final Map<Integer, Func1<HttpRequest, StringDownloadResult>> responseHandlers = new HashMap<>();

    static {
        responseHandlers.put(200, new SuccessResponseHandler());
        responseHandlers.put(304, new NotModifiedResponseHandler());
    }

    private final HttpRequestFactory httpClientFactory;

    public ConditionalStringDownloader(HttpRequestFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    @Override
    public final StringDownloadResult download(Date checkModifiedSince, String uri) {
        // Default returned whenever no handler runs.
        StringDownloadResult result = new StringDownloadResult("", StringDownloadResult.Status.Failure);
        try {
            HttpRequest request = httpClientFactory.create(uri);
            // checkModifiedSince must be non-null. The pattern is formatted with the US locale
            // and the GMT time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String formattedDate = dateFormat.format(checkModifiedSince);
            request.setHeader("If-Modified-Since", formattedDate);

            int responseCode = request.getResponseCode();

            if (responseHandlers.containsKey(responseCode)) {
                Func1<HttpRequest, StringDownloadResult> handler = responseHandlers.get(responseCode);
                result = handler.call(request);
            }
        } catch (IOException ioe) {
        }
        return result;
    }

    private static final class NotModifiedResponseHandler implements Func1<HttpRequest, StringDownloadResult> {
        @Override
        public final StringDownloadResult call(HttpRequest input) {
            // Carries no body; callers learn only that the server reported no change.
            return new StringDownloadResult("", StringDownloadResult.Status.NotModified);
        }
    }

    private static final class SuccessResponseHandler implements Func1<HttpRequest, StringDownloadResult> {
        @Override
        public final StringDownloadResult call(HttpRequest input) {
            return readBody(input);
        }

        /**
         * Reads the whole stream into a string. An IOException while opening or reading falls
         * through to an empty Failure result.
         */
        private static StringDownloadResult readBody(HttpRequest request) {
            InputStream stream = null;
            try {
                stream = request.getInputStream();
                return new StringDownloadResult(IoUtils.readString(stream), StringDownloadResult.Status.Success);
            } catch (IOException ignored) {
            } finally {
                // Runs on both success and failure; the stream is still null here when
                // getInputStream threw.
                IoUtils.closeQuietly(stream);
            }
            return new StringDownloadResult("", StringDownloadResult.Status.Failure);
        }
    }
}
