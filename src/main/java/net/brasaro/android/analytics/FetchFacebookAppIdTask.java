package net.brasaro.android.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.solvito.util.Logger;

/**
 * Works out the Facebook app id for the current market and locale off the main thread, since the
 * locale lookup reads the stored settings.
 */
final class FetchFacebookAppIdTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = Logger.buildTag("skyscanner", FetchFacebookAppIdTask.class);

    private final Context context;

    FetchFacebookAppIdTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        return FacebookAppIds.getFacebookAppId();
    }

    @Override
    protected void onPostExecute(String appId) {
        Logger.log(TAG, "Facebook app id for " + context.getPackageName() + ": " + appId);
    }
}
