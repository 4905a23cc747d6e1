package unnamed;

import android.os.AsyncTask;

import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.socialskyscanner.LogoutListener;

/**
 * Checks in the background that the signed-in account is still valid. When the account service
 * rejects it, the logout listener runs (a forced logout); a valid account changes nothing.
 */
final class AccountRefreshTask extends AsyncTask<Void, Void, Void> {
    private final DrawerMenuAdapter adapter;
    private final LogoutListener logoutListener;

    AccountRefreshTask(DrawerMenuAdapter adapter, LogoutListener logoutListener) {
        this.adapter = adapter;
        this.logoutListener = logoutListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ServiceRegistry.getSearchApi().getAuthUrl(new Action1<String>() {
            @Override
            public void call(String authUrl) {
                // Still signed in: the drawer already shows the account item.
            }
        }, logoutListener);
        return null;
    }
}
