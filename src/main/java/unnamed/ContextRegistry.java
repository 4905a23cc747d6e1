package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own.
 */
public final class ContextRegistry {

    private static Context context;

    private ContextRegistry() {
    }

    public static void register(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
