package unnamed;

/**
 * Told whether a search link could be turned into a search; gets the link text.
 */
public interface DeeplinkListener {
    void trackSuccess(String deeplink);

    void trackFailure(String deeplink);
}
