package net.brasaro.android.api.delegates;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple proxy for a generic 'Action' style delegate. This class can act as a delegate and then have the delegate
 * target assigned after some period of time.
 * If no delegate target has been assigned, the last delegate call will be stored and delivered when a delegate
 * target is assigned.
 */
public class Action1Proxy<R> implements Serializable, Action1<R> {

    /**
     * Changing this value makes previously serialized proxies fail to deserialize.
     */
    private static final long serialVersionUID = -74551981592743112L;
    private Action1<R> listener;
    /**
     * Newest result is kept at index 0; older ones stay until a delivery clears the list.
     */
    private List<R> resultsWhileNoListeners = new LinkedList<R>();

    /**
     * Sets the delegate target
     *
     * @param listener The delegate target
     */
    public final void setListener(Action1<R> listener) {
        this.listener = listener;

        // Only the newest stored result is replayed, then the list is cleared.
        if (this.resultsWhileNoListeners.size() > 0 && this.listener != null) {
                call(resultsWhileNoListeners.get(0));
        }
    }

    /**
     * The delegate itself
     *
     * @param result The delegate result
     */
    @Override
    public final void call(R result) {
        if (listener != null) {
            listener.call(result);
            resultsWhileNoListeners.clear();
        } else {
            // Inserting at the front keeps the latest call at index 0 for setListener.
            resultsWhileNoListeners.add(0, result);
        }
    }
}
