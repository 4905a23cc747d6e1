package unnamed;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

/**
 * The content of a form screen: sets the screen's layout when the activity is created and looks up
 * the views that the screen's controllers register, so they find them by id from onStart on.
 */
public final class RegisterViewFinder extends EmptyActivityCallbacks {

    private final Activity activity;
    private final int layoutRes;
    private final SparseArray<View> views = new SparseArray<View>();
    private final SparseArray<Boolean> registered = new SparseArray<Boolean>();

    public RegisterViewFinder(Activity activity, int layoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    public final void register(int... ids) {
        for (int id : ids) {
            registered.put(id, Boolean.TRUE);
        }
    }

    public final void registerIds(int... ids) {
        register(ids);
    }

    @Override
    public final void onCreate(BundleWrapper savedInstanceState, IntentWrapper startingIntent) {
        activity.setContentView(layoutRes);
        views.clear();
    }

    /**
     * Looks up every registered view. Safe to call more than once.
     */
    @Override
    public final void onStart() {
        for (int i = 0; i < registered.size(); i++) {
            int id = registered.keyAt(i);
            views.put(id, activity.findViewById(id));
        }
    }

    public final View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = activity.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }

    public final View find(int id) {
        return findView(id);
    }
}
