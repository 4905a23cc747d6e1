package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

/**
 * Builds the helpers that the multi-window store and the screenshot store are given at start-up.
 */
public final class MultiWindowFactory {

    private MultiWindowFactory() {
    }

    /**
     * Window stacks are kept in the preferences Base64-encoded.
     */
    public static StringResolver preferencesDependency() {
        return new Base64Resolver();
    }

    /**
     * Screenshot files are addressed as screenshots/&lt;name&gt; under the package name.
     */
    public static UriProvider screenshotDependency(Context context) {
        return new ScreenshotUris(Uri.parse("file://" + context.getPackageName() + "/screenshots"));
    }

    /**
     * Each saved screenshot gets a new unique name.
     */
    public static IdGenerator screenshotDefaults() {
        return new UuidGenerator();
    }

    private static final class Base64Resolver implements StringResolver {
        @Override
        public String resolve(String plain) {
            try {
                return new String(Base64.encode(plain.getBytes("UTF-8")), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String encode(String stored) {
            try {
                return new String(Base64.decode(stored.getBytes("US-ASCII")), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void discard(String stored) {
            // The stored form holds nothing outside the preferences.
        }
    }

    private static final class ScreenshotUris implements UriProvider {
        private final Uri base;

        ScreenshotUris(Uri base) {
            this.base = base;
        }

        @Override
        public Uri getUri() {
            return base;
        }

        @Override
        public Uri getUriFor(String name) {
            return base.buildUpon().appendPath(name).build();
        }
    }
}
