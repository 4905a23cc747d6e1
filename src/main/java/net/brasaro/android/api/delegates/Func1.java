package net.brasaro.android.api.delegates;

/**
 * A generic 'Func' delegate with one parameter
 *
 * @param <P1> The type of the first parameter
 * @param <R> The type of the return
 */
public interface Func1<P1,R> {
    /**
     * Returns a value computed from one argument.
     */
    R call(P1 parameter1);
}
