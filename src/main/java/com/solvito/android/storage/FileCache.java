/*
 * Stores and reads cached resources as files, one file per Uri, implementing Cache. Each operation
 * first maps the Uri to an absolute path through resolvePath. resolvePath lazily picks a cache
 * directory, preferring an app folder on mounted external storage and otherwise the app's internal
 * cache directory. It memoises every path in pathCache, so a Uri keeps its first path even if the
 * directory later changes. A single shared instance is reached through getInstance.
 */
package com.solvito.android.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class FileCache implements Cache {

    /**
     * Supplies the external storage state and root to resolvePath; the protected constructor binds
     * it directly to android.os.Environment.
     */
    public interface StorageEnvironment {

        String getExternalState();

        File getExternalDirectory();
    }

    /**
     * Tag used for logging.
     */
    private static final String TAG = Logger.buildTag("kkutils", FileCache.class);

    protected final Context context;

    private File cacheDir;
    private final CacheKeys keyBuilder;
    /**
     * Uri to absolute path; entries are never removed, so a path chosen once is reused for the
     * life of this object.
     */
    private final ConcurrentHashMap<Uri, String> pathCache;
    private final StorageEnvironment environment;
    private static Cache instance;

    /**
     * The context passed on the first call is the one kept; later calls return the same object and
     * ignore their argument.
     */
    public static synchronized Cache getInstance(Context context) {
        if (instance == null) {
            instance = new FileCache(context);
        }
        return instance;
    }

    protected FileCache(final Context context) {
        this(context, new StorageEnvironment() {
                 @Override
                 public String getExternalState() {
                     return Environment.getExternalStorageState();
                 }

                 @Override
                 public File getExternalDirectory() {
                     return Environment.getExternalStorageDirectory();
                 }
             },
             new ConcurrentHashMap<Uri, String>());
    }

    private FileCache(final Context context,
                      final StorageEnvironment storageEnvironment,
                      final ConcurrentHashMap<Uri, String> pathCache) {
        this.context = context;
        this.keyBuilder = new CacheKeys();
        // getDefaultCacheDir runs before environment and pathCache are assigned, so an override
        // must not use them; returning null makes the first resolvePath choose a directory.
        this.cacheDir = getDefaultCacheDir();
        this.environment = storageEnvironment;
        this.pathCache = pathCache;
    }

    protected File getDefaultCacheDir() {
        return null; // use default behaviour
    }

    @Override
    public final boolean delete(final Uri resource) {
        boolean result = true;
        final String filename = resolvePath(resource, context);
        final File file = new File(filename);
        if (file.exists()) {
            final boolean deleted = file.delete();
            if (!deleted) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean exists2(Uri uri) {
        String path = resolvePath(uri, context);
        File file = new File(path);
        return file.exists();
    }

    @Override
    public final InputStream open(final Uri resource) throws CacheAccessError {
        InputStream inputStream = null;
        String failMessage = null;
        IOException ioe = null;
        String filename = resolvePath(resource, context);
        final File file = new File(filename);
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(filename);
                int availableBytes = inputStream.available();
                // Zero available bytes is treated as an unusable cache entry, so the stream is
                // closed here rather than returned.
                if (availableBytes == 0) {
                    IoUtils.closeQuietly(inputStream);
                    inputStream = null;
                    failMessage = "file is zero length";
                }
            }
            catch (FileNotFoundException e) {
                inputStream = null;
                ioe = e;
            }
            catch (IOException e) {
                // the opened stream is still handed back
                failMessage = "io exception reading from stream";
                ioe = e;
            }
        }
        else {
            failMessage = "file does not exist";
        }
        if (inputStream == null) {
            throw new CacheAccessError(failMessage, ioe);
        }
        return inputStream;
    }

    @Override
    public boolean write(final Uri resource, final InputStream dataToWrite) throws CacheAccessError {
        String filename = resolvePath(resource, context);
        FileOutputStream fout = null;
        try {
            // Make sure the parent directory exists before writing to disk

            final File file = new File(filename);
            final File parentDir = file.getParentFile();
            // Keys contain separators, so nested folders under the cache directory may need
            // creating before the file can be opened.
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            fout = new FileOutputStream(file);

            // Write the data
            IoUtils.copyStream(dataToWrite, fout);
        }
        catch (final IOException e) {
            throw new CacheAccessError(e);
        }
        finally {
            IoUtils.closeQuietly(fout);
            IoUtils.closeQuietly(dataToWrite);
        }
        return true;
    }

    /**
     * Synchronized so the directory choice and the pathCache update happen one caller at a time.
     */
    private synchronized String resolvePath(Uri resource, Context context) {
        String filename = pathCache.get(resource);

        if (filename == null) {
            // A cache directory that has vanished triggers a fresh choice, but only for Uris not
            // yet in pathCache.
            if (this.cacheDir == null || !cacheDir.exists()) {
                cacheDir = null;
                final String sdState = environment.getExternalState();
                File mediaCacheFolder = null;
                if (Environment.MEDIA_MOUNTED.equals(sdState)) {
                    mediaCacheFolder = environment.getExternalDirectory();
                    // For package "p" this gives "<external root>/Android/data/p/cache/".
                    final String filePath = String.format("/Android/data/%s/cache/", context.getPackageName());
                    final File cacheDirectory = new File(mediaCacheFolder.getAbsolutePath() + filePath);
                    // mkdirs returns false when the folder already exists, so isDirectory accepts
                    // an existing one.
                    if (cacheDirectory.mkdirs() || cacheDirectory.isDirectory()) {
                        final File noMediaFile = new File(cacheDirectory, ".nomedia");
                        try {
                            if (!noMediaFile.exists()) {
                                noMediaFile.createNewFile();
                            }
                            // The external folder is used only once its .nomedia file exists; if
                            // creating it fails, cacheDir stays null and the internal cache is
                            // chosen below.
                            if (noMediaFile.exists()) {
                                cacheDir = cacheDirectory;
                            }
                        }
                        catch (IOException e) {
                        }
                    }
                }
                if (cacheDir == null) { // Last ditch choice is device memory
                    cacheDir = context.getCacheDir();
                }
            }
            filename = cacheDir.getAbsolutePath() + File.separator + keyBuilder.buildCacheKey(resource);
            this.pathCache.put(resource, filename);
        }
        return filename;
    }
}
