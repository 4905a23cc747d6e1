/*
 * Keeps the breadcrumb trail as a single shared instance mirrored to a private app file. The first
 * getInstance(Context) restores the saved list, and afterwards every second added breadcrumb
 * rewrites the file. peekInstance never creates the instance and returns null before the first
 * getInstance, so AnalyticsLogger must not log before then.
 */
package net.brasaro.android.analytics;

import android.content.Context;

import com.solvito.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import unnamed.BreadcrumbTrail;
import unnamed.ObjectSerializer;

public class PersistedBreadcrumbs extends BreadcrumbTrail {

    private final Context context;

    private static PersistedBreadcrumbs instance;

    private static final String TAG = Logger.buildTag("skyscanner", PersistedBreadcrumbs.class);

    public static synchronized PersistedBreadcrumbs getInstance(Context context) {
        if (instance == null) {
            instance = new PersistedBreadcrumbs(context);
        }
        return instance;
    }

    public static synchronized PersistedBreadcrumbs peekInstance() {
        return instance;
    }

    // Number of items to be added to the memory queue before saving to disc.
    private static final int pendingTreshold = 2;
    /**
     * Counts additions since the last successful save. A failed save leaves it unchanged, so the
     * next addition retries.
     */
    private int pendingWrites = 0;

    private PersistedBreadcrumbs(Context context) {
        // Initialise instance
        super();
        // Set before loading, because each restored breadcrumb goes through addBreadcrumb, which
        // may save through this context.
        this.context = context;

        super.reset();

        // A missing file gives a null stream and nothing is restored; read or class errors are
        // swallowed.
        FileInputStream stream = openReadStream();
        if (stream != null) {
            try {
                @SuppressWarnings("unchecked")
                List<String> objects = (List<String>)ObjectSerializer.readObject(stream);
                for (String breadcrumb: objects) {
                    this.addBreadcrumb(breadcrumb);
                }
            } catch (IOException e) {
                // Do nothing. BreadcrumbTrail is built in memory
            } catch (ClassNotFoundException e) {}
        }
    }

    @Override
    public final void addBreadcrumb(String breadcrumb) {
        super.addBreadcrumb(breadcrumb);
        pendingWrites++;
        // With the threshold of 2, adding three breadcrumbs saves after the second and leaves the
        // third pending.
        if (pendingWrites >= pendingTreshold) {
            save();
        }
    }

    @Override
    public final boolean save() {
        try {
            ObjectSerializer.writeObject(this.getBreadcrumbs(), openWriteStream());
            pendingWrites = 0;
            return true;
        } catch (IOException e) {
            // Didn't manage to write to disc
        }
        return false;
    }

    private FileInputStream openReadStream() {
        FileInputStream stream = null;
        try {
            stream = context.openFileInput("persistedBreadcrumbPath");
        } catch (FileNotFoundException e) {
        }
        return stream;
    }

    private FileOutputStream openWriteStream() {
        FileOutputStream stream = null;
        try {
            // MODE_PRIVATE replaces any earlier content, so the file holds only the latest save.
            stream = context.openFileOutput("persistedBreadcrumbPath", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
        }
        return stream;
    }
}
