/*
 * Builds helpers that adjust outgoing ad requests, using the refreshed AppSettings instance as the
 * readiness check.
 */
package net.brasaro.android.ads;

import android.content.Context;

import com.google.ads.AdRequest;

import net.brasaro.android.AppSettings;

import unnamed.DeviceIdProvider;

import com.solvito.util.Logger;

public class AdRequestFactory {
    private static final String TAG = Logger.buildTag("travelapp", AdRequestFactory.class);

    private final AdReadiness config;
    private final Context context;

    public static AdRequestFactory create(final Context context) {
        return new AdRequestFactory(
                context,
                AppSettings.getRefreshedInstance()
        );
    }

    private AdRequestFactory(
            final Context context,
            final AdReadiness config) {
        this.context = context;
        this.config = config;
    }

    public final void applyTestDevices(final AdRequest request) {
        // When the config is not ready, the request is left untouched; otherwise AdRequest.a and
        // then this device's id, taken from a new DeviceIdProvider on each call, are both passed
        // to request.c.
        if (this.config.isReady()) {
            request.c(AdRequest.a);
            String deviceId = new DeviceIdProvider(this.context).getDeviceId();

            String.format("passing up adrequest.addTestDevice(%s)", deviceId);

            request.c(deviceId);
        }
    }
}
