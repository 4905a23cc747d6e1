/*
 * Wraps a SharedPreferences store so that string reads pass through a transformer function. It
 * hands out editors that receive the same store and the same transformer. String lookups, contains
 * and edit all delegate to the wrapped store.
 */
package unnamed;

import android.content.SharedPreferences;

import net.brasaro.android.api.delegates.Func1;

import java.util.Map;
import java.util.Set;

public final class TransformingSharedPreferences implements SharedPreferences {

    private final SharedPreferences prefs;

    private final Func1<String, String> valueTransformer;

    /**
     * Created once in the constructor; each call to edit() asks it for a new TransformingEditor.
     */
    private final TransformingEditor.EditorFactory editorFactory;

    public TransformingSharedPreferences(SharedPreferences prefs, Func1<String, String> valueTransformer) {
        this.prefs = prefs;
        this.valueTransformer = valueTransformer;
        this.editorFactory = new TransformingEditor.EditorFactory() {
            @Override
            public final TransformingEditor create(SharedPreferences prefs, Func1<String, String> valueTransformer) {
                return new TransformingEditor(prefs, valueTransformer);
            }
        };
    }

    @Override
    public final Map<String, ?> getAll() {
        return null;
    }

    @Override
    public final String getString(String key, String defaultValue) {
        // The default is resolved by the store first, so a non-null default is transformed too
        // when the key is missing; with default "x" and no stored key, the result is the
        // transformer applied to "x". Only a null result is returned untouched.
        String existing = prefs.getString(key, defaultValue);

        if (existing != null) {
            return valueTransformer.call(existing);
        }
        return existing;
    }

    @SuppressWarnings("unused")
    @Override
    public final Set<String> getStringSet(String s, Set<String> strings) {
        return null;
    }

    @SuppressWarnings("unused")
    @Override
    public final int getInt(String key, int defaultValue) {
        return 0;
    }

    @SuppressWarnings("unused")
    @Override
    public final long getLong(String key, long defaultValue) {
        return 0;
    }

    @SuppressWarnings("unused")
    @Override
    public final float getFloat(String key, float defaultValue) {
        return 0;
    }

    @SuppressWarnings("unused")
    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        return false;
    }

    @SuppressWarnings("unused")
    @Override
    public final boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public final SharedPreferences.Editor edit() {
        // Each call returns a new editor bound to the wrapped store and the same transformer.
        return editorFactory.create(prefs, valueTransformer);
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {

    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {

    }
}
