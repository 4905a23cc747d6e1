package net.brasaro.android.api.executors;

/**
 * The HTTP method a search request is sent with.
 */
public enum HttpRequestMethod {
    GET,
    POST
}
