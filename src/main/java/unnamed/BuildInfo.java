package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Version and build time of the installed app.
 */
public final class BuildInfo {

    private BuildInfo() {
    }

    /**
     * Null when the package is not known to the package manager.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The time the app's code was packaged (the time stamp of classes.dex in the installed
     * archive), or null when the archive cannot be read.
     */
    public static Date getBuildDate(Context context) {
        String path = context.getPackageCodePath();
        if (path == null) {
            return null;
        }
        ZipFile apk = null;
        try {
            apk = new ZipFile(path);
            ZipEntry dex = apk.getEntry("classes.dex");
            return dex == null || dex.getTime() < 0 ? null : new Date(dex.getTime());
        } catch (IOException e) {
            return null;
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
