package net.brasaro.android.api.delegates;

import java.io.Serializable;

/**
 * A simple proxy for a generic 'Action' style delegate with two parameters. This class can act as a delegate and then have the delegate
 * target assigned after some period of time.
 * If no delegate target has been assigned, the last delegate call will be stored and delivered when a delegate
 * target is assigned.
 */
public class Action2Proxy<T, R> implements Serializable, Action2<T, R> {

    private static final long serialVersionUID = -5473257493205784L;
    private Action2<T, R> listener = null;
    /**
     * Only the result is held; the first argument of an unheard call is dropped.
     */
    private R resultWhileNoListeners;

    /**
     * Sets the delegate target
     *
     * @param listener The delegate target
     */
    public final void setListener(Action2<T, R> listener) {
        this.listener = listener;

        // A null result cannot be told apart from "nothing stored", so it is never replayed.
        if (this.resultWhileNoListeners != null && this.listener != null) {
            // The first argument is not stored, so replay always passes null for it.
            call(null,resultWhileNoListeners);
        }
    }

    /**
     * The delegate itself
     *
     * @param result The delegate result
     */
    @Override
    public final void call(T p1, R result) {
        if (listener != null) {
            listener.call(p1, result);
            resultWhileNoListeners = null;
        } else {
            resultWhileNoListeners = result;
        }
    }

}
