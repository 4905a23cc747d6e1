/*
 * Contract for saving an install id against a context and for clearing it.
 */
package net.brasaro.android;

import android.content.Context;

import java.util.UUID;

public interface InstallIdentifierStore {
    boolean storeInstallId(Context context,
                           UUID installId);

    void reset();
}
