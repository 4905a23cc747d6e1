/*
 * Inflates the activity's adverts_frame_dfp stub and returns the frame; a ViewStub can be inflated
 * only once.
 */
package net.brasaro.android.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewStub;

import net.brasaro.android.R;

public final class AdvertsFrameInflater {

    public static ViewGroup inflateFrame(Activity activity) {
        ViewStub advertsFrameStub = (ViewStub) activity.findViewById(R.id.adverts_frame_dfp);
        return (ViewGroup) advertsFrameStub.inflate();
    }
}
