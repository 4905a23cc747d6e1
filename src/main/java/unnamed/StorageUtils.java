/*
 * Reports free space in bytes for a path, for external storage or for the data directory, using
 * StatFs block counts, and formats byte counts as megabytes.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;

import com.solvito.util.Logger;

public class StorageUtils {
    private static final String TAG = Logger.buildTag("KKUtils", StorageUtils.class);

    /**
     * Divides by 1024 * 1024, so 1572864 gives "1.5".
     */
    public static String formatMegabytes(long value) {
        return String.valueOf(value / 1048576.0);
    }

    public static long getAvailableBytes(String directoryPath) throws FileNotFoundException {
        if (!(new File(directoryPath)).exists()) {
            throw new FileNotFoundException(directoryPath);
        } else {
            StatFs statFs = new StatFs(directoryPath);
            // Both factors are widened to long before multiplying, so the product for large
            // volumes does not overflow int.
            return (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
        }
    }

    public static long getExternalAvailableBytes() {
        // -1 means unavailable: the storage is not mounted or the directory is missing.
        long ret = -1;
        if (Environment.getExternalStorageState().equals("mounted")) {
            try {
                ret = StorageUtils.getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
            } catch (FileNotFoundException e) {
            }
        }
        return ret;
    }

    public static long getInternalAvailableBytes() {
        long ret = -1;
        try {
            ret = StorageUtils.getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
        } catch (FileNotFoundException e) {
        }
        return ret;
    }
}
