/*
 * Downloads config text from apiUrl, given the stored copy's last-modified date.
 */
package net.brasaro.android.ads;

import java.util.Date;

public interface AdConfigDownloader {

    StringDownloadResult download(Date date, String apiUrl);

}
