/*
 * Receives the exception when a server request fails.
 */
package net.brasaro.android.api.executors;

import net.brasaro.android.api.exception.ServerRequestException;

public interface ServerErrorCallback {
    public void onError(final ServerRequestException ex);
}
