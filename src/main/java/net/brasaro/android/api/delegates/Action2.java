package net.brasaro.android.api.delegates;

/**
 * A generic 'Action' delegate with two parameters
 *
 * @param <T> The type of the first parameter
 * @param <R> The type of the second parameter
 */
public interface Action2<T, R> {
    /**
     * Called for its effect only, with two arguments.
     */
    void call(T parameter1, R parameter2);
}
