package net.brasaro.android.api.delegates;

/**
 * A generic 'Action' delegate with no parameters
 */
public interface Action0 {
    /**
     * Called for its effect only, with no arguments.
     */
    void call();
}
