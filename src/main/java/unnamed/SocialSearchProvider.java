package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import net.brasaro.android.R;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;

/**
 * Shows that the signed-in user's search history is being fetched: a spinner in the action bar on
 * wide layouts, else the one above the list. start() and stop() may come from any thread.
 */
public final class SocialSearchProvider extends EmptyActivityCallbacks {
    private final Activity activity;
    private final boolean wideLayout;
    private final SocialLoginApi loginService;
    private View progress;
    private volatile boolean loading;

    public SocialSearchProvider(Activity activity, boolean wideLayout, SocialLoginApi loginService) {
        this.activity = activity;
        this.wideLayout = wideLayout;
        this.loginService = loginService;
    }

    /**
     * The views are loaded (the base activity forwards that as onStart).
     */
    @Override
    public void onStart() {
        if (wideLayout) {
            ActionBar actionBar = ((SherlockFragmentActivity) activity).getSupportActionBar();
            progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
            actionBar.setCustomView(progress, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            actionBar.setDisplayShowCustomEnabled(true);
        } else {
            progress = activity.findViewById(R.id.search_list_progress);
        }
        show();
    }

    public void start() {
        loading = loginService.isLoggedIn();
        show();
    }

    public void stop() {
        loading = false;
        show();
    }

    private void show() {
        final View view = progress;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
