package unnamed;

import android.os.AsyncTask;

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
        // Signs in again when the token is missing or expiring; a rejected account runs the listener.
        ServiceRegistry.getAccountApi().resolve(logoutListener);
        return null;
    }
}
