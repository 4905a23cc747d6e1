/*
 * Reacts to the result of importing recent searches. Only a status other than Success has an
 * effect. In that case, if the injected Boolean supplier returns false, it shows the no-internet
 * dialog; otherwise it shows the server-error dialog.
 */
package unnamed;

import net.brasaro.android.api.socialskyscanner.ImportRecentSearchesResult;

public final class ImportResultListener implements net.brasaro.android.api.delegates.Action1 {
    private final net.brasaro.android.api.delegates.Func0<Boolean> loggedIn;
    private final net.brasaro.android.ui.dialog.DialogLifecycle dialogHost;

    @Override
    public final void call(Object importResult) {
        if (((ImportRecentSearchesResult)importResult).status != ImportRecentSearchesResult.Status.Success) {
            if (!loggedIn.call()) {
                dialogHost.onShow(net.brasaro.android.ui.dialog.RecentDownloadNoInternetDialog.key);
            } else {
                dialogHost.onShow(net.brasaro.android.ui.dialog.FacebookServerErrorDialog.key);
            }
        }
    }

    public ImportResultListener(final net.brasaro.android.api.delegates.Func0<Boolean> loggedIn, final net.brasaro.android.ui.dialog.DialogLifecycle dialogHost) {
        super();
        this.loggedIn = loggedIn;
        this.dialogHost = dialogHost;
    }
}
