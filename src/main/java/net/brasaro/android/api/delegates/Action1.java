package net.brasaro.android.api.delegates;

/**
 * A generic 'Action' delegate with one parameters
 *
 * @param <P1> The type of the first parameter
 */
public interface Action1<P1> {
    /**
     * Called for its effect only, with one argument.
     */
    void call(P1 parameter);
}
