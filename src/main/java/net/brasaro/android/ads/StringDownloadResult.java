/*
 * Outcome of a config download; AdConfigManager reads text only on Success.
 */
package net.brasaro.android.ads;

public final class StringDownloadResult {
    public static enum Status { Success, NotModified, Failure }

    public final String text;
    public final Status status;

    public StringDownloadResult(String text, Status status) {
        this.text = text;
        this.status = status;
    }

}
