package net.brasaro.android.api.delegates;

/**
 * A generic 'Func' delegate with no parameters
 *
 * @param <R> The type of the return
 */
public interface Func0<R> {
    /**
     * Returns a value computed from no arguments.
     */
    R call();
}
