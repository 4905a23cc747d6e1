package net.brasaro.android.api.delegates;

/**
 * A generic 'Func' delegate with two parameters
 *
 * @param <P1> The type of the first parameter
 * @param <P2> The type of the second parameter
 * @param <R> The type of the return
 */
public interface Func2<P1,P2,R> {
    /**
     * Returns a value computed from two arguments.
     */
    R call(P1 parameter1,P2 parameter2);
}
