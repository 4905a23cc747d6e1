/*
 * Wraps an Android Intent so that listeners and IntentStack can read and write extras through the
 * Extras contract. Reads check for a null intent and fall back to defaults. Writes go through
 * writable(), which creates the intent on first use, so getIntent() can return null before the
 * first put and a new, non-null Intent after it.
 */
package unnamed;

import android.content.Intent;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The launching intent as handed to activity listeners. A null intent reads as empty: every getter
 * returns its default, and the put methods create an intent to write into.
 */
public final class IntentWrapper implements Extras {
    /**
     * Not final because writable() replaces a null intent with a new one on the first write.
     */
    private Intent intent;

    public IntentWrapper(Intent intent) {
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent;
    }

    public final Serializable getSerializableExtra(String key) {
        return intent == null ? null : intent.getSerializableExtra(key);
    }

    public final boolean getBooleanExtra(String key, boolean defaultValue) {
        return intent == null ? defaultValue : intent.getBooleanExtra(key, defaultValue);
    }

    public final int getIntExtra(String key, int defaultValue) {
        return intent == null ? defaultValue : intent.getIntExtra(key, defaultValue);
    }

    public final String getStringExtra(String key) {
        return intent == null ? null : intent.getStringExtra(key);
    }

    public final void putSerializableExtra(String key, Serializable value) {
        writable().putExtra(key, value);
    }

    public final void putStringExtra(String key, String value) {
        writable().putExtra(key, value);
    }

    /**
     * The class name of the activity the intent targets, null when it names none.
     */
    @Override
    public final String getTargetName() {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Override
    public final String getClassName() {
        // IntentStack.addSearch compares this name, ignoring case, with an activity class name to
        // choose which intents receive a search.
        return getTargetName();
    }

    @Override
    public final Iterator<String> keyIterator() {
        // Gives null rather than an empty iterator when there is no intent or no extras, so
        // callers must check for null before iterating.
        return intent == null || intent.getExtras() == null ? null : intent.getExtras().keySet().iterator();
    }

    @Override
    public final Object get(String key) {
        // Untyped lookup that IntentStack uses for the search and launched-by-stack values; it
        // checks the result with instanceof before using it.
        return intent == null || intent.getExtras() == null ? null : intent.getExtras().get(key);
    }

    public final boolean hasExtra(String key) {
        // Tests for the key rather than its value, so a key stored with a null value counts as
        // present even though get returns null for it.
        return intent != null && intent.hasExtra(key);
    }

    public final Object getExtra(String key) {
        return get(key);
    }

    @Override
    public final void putInt(String key, int value) {
        // IntentStack.clear writes -1 through this method to cut an intent's link to the window
        // that launched it.
        writable().putExtra(key, value);
    }

    private Intent writable() {
        if (intent == null) {
            intent = new Intent();
        }
        return intent;
    }
}
