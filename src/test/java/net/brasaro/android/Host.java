package net.brasaro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import localserver.LocalServer;

import net.brasaro.android.service.SkyscannerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for tests and the start command: the server replacement and Android's service binding. */
public final class Host {
    private static LocalServer server;

    private Host() {
    }

    /** The server replacement, started once per JVM on the ports the app's settings and hosts file name. */
    public static synchronized LocalServer server() {
        if (server == null) {
            server = LocalServer.start(8080, 8081, 80);
        }
        return server;
    }

    /** What Android does when an activity binds the app's service: creates it and hands over its binder. */
    public static void provideAppService() {
        Application app = RuntimeEnvironment.getApplication();
        SkyscannerService service = Robolectric.buildService(SkyscannerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, SkyscannerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SkyscannerService.class), binder);
    }
}
