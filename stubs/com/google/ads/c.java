// Stand-in for the Google Ads SDK (ad listener), which is not served.
package com.google.ads;

public interface c {

    /** An ad was received. */
    void d();

    /** The ad request failed. */
    void a(AdRequest.ErrorCode errorCode);
}
