/*
 * A FileCache singleton whose files live in the app-private "multiWindow" directory. init must
 * run, with a non-Activity context as asserted, before getInstance returns anything but null, and
 * calling init again replaces the instance.
 */
package net.brasaro.android.ui.multiwindow;

import android.app.Activity;
import android.content.Context;

import com.solvito.android.storage.Cache;
import com.solvito.android.storage.FileCache;

import java.io.File;

public class WindowStorage extends FileCache {
    private WindowStorage(final Context context) {
        super(context);
    }

    private static Cache instance2 = null;

    public static Cache getInstance() {
        return instance2;
    }

    public static void init(final Context context) {
        assert !(context instanceof Activity);

        WindowStorage.instance2 = new WindowStorage(context);
    }

    @Override
    protected final File getDefaultCacheDir() {
        return this.context.getDir("multiWindow", Context.MODE_PRIVATE);
    }
}
