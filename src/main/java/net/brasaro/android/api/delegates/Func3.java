package net.brasaro.android.api.delegates;

/**
 * A generic 'Func' delegate with three parameters
 *
 * @param <P1> The type of the first parameter
 * @param <P2> The type of the second parameter
 * @param <P3> The type of the third parameter
 * @param <R> The type of the return
 */
public interface Func3<P1,P2,P3,R> {
    /**
     * Returns a value computed from three arguments.
     */
    R call(P1 parameter1,P2 parameter2, P3 parameter3);
}
