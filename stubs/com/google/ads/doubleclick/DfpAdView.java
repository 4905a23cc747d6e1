// Stand-in for the Google Ads SDK (DoubleClick banner view), which is not served: behaves as AdView.
package com.google.ads.doubleclick;

import android.app.Activity;

import com.google.ads.AdView;
import com.google.ads.ae;

public class DfpAdView extends AdView {

    public DfpAdView(Activity activity, ae size, String adUnitPath) {
        super(activity, size, adUnitPath);
    }
}
