/*
 * Starts the search service and binds to it, then passes the running service to a listener as a
 * SearchEngineProvider. The provider arrives through onServiceConnected after bind has returned,
 * not during bind. The connected flag pairs bind with unbind, so calling unbind with no bind, or
 * calling it twice, skips unbindService.
 */
package net.brasaro.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvito.util.Logger;

public class SearchServiceConnection implements ServiceConnection {

    private static final String TAG = Logger.buildTag("SkyscannerService", SearchServiceConnection.class);

    private ServiceListener listener;
    private boolean connected = false;

    public SearchServiceConnection(ServiceListener listener) {
        this.listener = listener;
    }

    public final void bind(Context context) {
        //Start the service then bind
        Intent service = new Intent(context, SkyscannerService.class);
        // Starting the service before binding keeps it alive after the last unbind, so its own
        // shutdown timer decides when it stops.
        context.startService(service);

        context.bindService(service, this, Context.BIND_AUTO_CREATE);
        connected = true;
    }

    public final void unbind(Context context) {
        if (connected) {
            context.unbindService(this);
        }
        connected = false;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // We've bound to LocalService, cast the IBinder and get LocalService instance
        SkyscannerService.LocalBinder binder = (SkyscannerService.LocalBinder) service;
        // This cast is valid only because the service runs in-process and returns its LocalBinder
        // from onBind.
        SkyscannerService skyscannerService = binder.getService();
        listener.onServiceAvailable(skyscannerService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public interface ServiceListener {
        void onServiceAvailable(SearchEngineProvider provider);
    }

}
