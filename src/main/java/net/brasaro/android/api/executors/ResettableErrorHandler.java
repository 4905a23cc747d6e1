/*
 * Response handler whose state can be cleared with reset.
 */
package net.brasaro.android.api.executors;

public interface ResettableErrorHandler
        extends ResponseHandler {
    void reset();
}
