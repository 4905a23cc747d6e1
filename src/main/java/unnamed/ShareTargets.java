/*
 * Each check matches the package name exactly against fixed names; because equals is called on the
 * literal, a null name returns false.
 */
package unnamed;

/**
 * Recognises the share apps that get their own share text, by package name.
 */
public final class ShareTargets {

    private ShareTargets() {
    }

    public static boolean isFacebook(String packageName) {
        return "com.facebook.katana".equals(packageName);
    }

    public static boolean isTwitter(String packageName) {
        return "com.twitter.android".equals(packageName);
    }

    public static boolean isLinkedIn(String packageName) {
        return "com.linkedin.android".equals(packageName);
    }

    public static boolean isEmail(String packageName) {
        // Any of three mail app packages counts as email.
        return "com.google.android.gm".equals(packageName)
                || "com.android.email".equals(packageName)
                || "com.google.android.email".equals(packageName);
    }
}
