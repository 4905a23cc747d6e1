// Stand-in for the Google Ads SDK (banner view), which is not served: an empty view that loads nothing and reports each load as failed to its listener.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final ae size;
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c listener;

    public AdView(Activity activity, ae size, String adUnitId) {
        super(activity);
        this.size = size;
        this.adUnitId = adUnitId;
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    /** Loads an ad: there is no ad service, so the listener is told on the main thread that none came. */
    public void a(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(AdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }
}
