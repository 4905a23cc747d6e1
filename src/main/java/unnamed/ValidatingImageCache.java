package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.storage.FileCache;
import com.solvito.util.IoUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.InputStream;

/**
 * An extension of {@link FileCache}
 * that validates bitmaps on the file system
 * by parsing the image data to decide whether the file is valid.
 */
public class ValidatingImageCache extends FileCache {

    private static final String logTag = com.solvito.util.Logger.buildTag("kkui", ValidatingImageCache.class);

    public ValidatingImageCache(Context context) {
        super(context);
    }

    @Override
    public final boolean exists2(Uri path) {
        // A cached file that fails to decode is deleted during this check, so later checks see it
        // as absent.
        boolean exists = super.exists2(path);
        if (exists && !isValidBitmap(path)) {
            delete(path);
            exists = false;
        }
        return exists;
    }

    /**
     * Writes the file, then checks that it holds a valid bitmap.
     */
    @Override
    public final boolean write(Uri path, InputStream inputStream) throws CacheAccessError {
        boolean wrote = super.write(path, inputStream);
        if (wrote) {
            // Returns false when the written data does not decode as an image. The file has then
            // already been deleted.
            wrote = exists2(path); // will remove a bad bitmap
        }
        return wrote;
    }

    /**
     * Examine the file formally by parsing the image data
     * @param path the normalised file uri of the thing you're examining
     */
    private boolean isValidBitmap(Uri path) {
        boolean result = false;
        InputStream stream = null;

        try {
            stream = open(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed, so no pixel memory is allocated even for large images.
            options.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeStream(stream, new Rect(), options);
            // When decoding fails, the reported sizes are not positive, so the file counts as
            // invalid. A CacheAccessError from open also gives false.
            result = options.outWidth > 0 && options.outHeight > 0;
            String.format("outWidth=%d, outHeight=%d, isBitmapValid=%b", options.outWidth, options.outHeight, result);
        } catch (CacheAccessError e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return result;
    }
}
