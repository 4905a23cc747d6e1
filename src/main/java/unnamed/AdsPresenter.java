package unnamed;

import net.brasaro.android.ads.AdStatusListener;
import net.brasaro.android.ads.AdsManager;

/**
 * Connects the screen to the ad configuration while it is in the foreground: it registers the
 * screen with AdsManager when the activity resumes and detaches it when the activity pauses.
 * (The base activity forwards onResume as onStop and onPause as onBackPressed.)
 */
public final class AdsPresenter extends EmptyActivityCallbacks {
    private final AdsManager adsManager;
    private final AdStatusListener listener;

    public AdsPresenter(AdsManager adsManager, AdStatusListener listener) {
        this.adsManager = adsManager;
        this.listener = listener;
    }

    @Override
    public final void onStop() {
        adsManager.registerListener(listener);
    }

    @Override
    public final void onBackPressed() {
        adsManager.reset();
    }
}
