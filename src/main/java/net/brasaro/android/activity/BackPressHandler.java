/*
 * Makes the presenter's onLeaveBackground hook act as a back press by forwarding it to the wrapped
 * activity.
 */
package net.brasaro.android.activity;

import android.app.Activity;

import unnamed.Presenter;

public final class BackPressHandler extends Presenter {

    private final Activity activity;

    public BackPressHandler(Activity activity){
        this.activity = activity;
    }

    @Override
    public final void onLeaveBackground(){
        activity.onBackPressed();
    }
}
