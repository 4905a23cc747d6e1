package unnamed;

import java.io.Serializable;

import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Action1Proxy;

/**
 * Carries the result of a load that outlives its screen. get() is the callback to hand to the
 * load; its result reaches the registered callback while the screen is resumed, and a result that
 * arrives while it is paused waits for the next resume. The callback object is kept in the saved
 * state under the given key, so a load started before a configuration change reports to the new
 * screen. (The base activity forwards onCreate as onSaveState, onResume as onStop, onPause as
 * onBackPressed and onSaveInstanceState as onRestoreState.)
 */
public final class LoadingStateUnit<T> extends EmptyActivityCallbacks {
    private final String stateKey;
    private Action1Proxy<T> proxy = new Action1Proxy<T>();
    private Action1<T> callback;

    public LoadingStateUnit(String stateKey) {
        this.stateKey = stateKey;
    }

    public void register(Action1<T> callback) {
        this.callback = callback;
    }

    public Action1<T> get() {
        return proxy;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSaveState(BundleWrapper savedState) {
        if (savedState.getBundle() != null && savedState.hasKey(stateKey)) {
            Holder holder = (Holder) savedState.getSerializable(stateKey);
            // A state that went through a parcel has lost the callback, and the load with it.
            if (holder.proxy != null) {
                proxy = (Action1Proxy<T>) holder.proxy;
            }
        }
    }

    @Override
    public void onRestoreState(BundleWrapper output) {
        output.putSerializable(stateKey, new Holder(proxy));
    }

    @Override
    public void onStop() {
        proxy.setListener(callback);
    }

    @Override
    public void onBackPressed() {
        proxy.setListener(null);
    }

    /**
     * Keeps the callback object only in memory: the pending result need not be serializable.
     */
    private static final class Holder implements Serializable {
        private static final long serialVersionUID = 1L;
        final transient Action1Proxy<?> proxy;

        Holder(Action1Proxy<?> proxy) {
            this.proxy = proxy;
        }
    }
}
