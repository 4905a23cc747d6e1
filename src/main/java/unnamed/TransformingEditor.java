package unnamed;

import android.content.SharedPreferences;

import net.brasaro.android.api.delegates.Func1;

import java.util.Set;

/**
 * Editor for TransformingSharedPreferences: string values pass through the same transformer that
 * the reads use before they are stored; everything else goes straight to the wrapped editor.
 */
public final class TransformingEditor implements SharedPreferences.Editor {

    /**
     * Makes the editor handed out by each edit() call.
     */
    public interface EditorFactory {
        TransformingEditor create(SharedPreferences prefs, Func1<String, String> valueTransformer);
    }

    private final SharedPreferences.Editor editor;
    private final Func1<String, String> valueTransformer;

    public TransformingEditor(SharedPreferences prefs, Func1<String, String> valueTransformer) {
        this.editor = prefs.edit();
        this.valueTransformer = valueTransformer;
    }

    @Override
    public final SharedPreferences.Editor putString(String key, String value) {
        editor.putString(key, value != null ? valueTransformer.call(value) : null);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        editor.putStringSet(key, values);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putFloat(String key, float value) {
        editor.putFloat(key, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor remove(String key) {
        editor.remove(key);
        return this;
    }

    @Override
    public final SharedPreferences.Editor clear() {
        editor.clear();
        return this;
    }

    @Override
    public final boolean commit() {
        return editor.commit();
    }

    @Override
    public final void apply() {
        editor.apply();
    }
}
