/*
 * Converts between SerializableExtras and Android intents: wrap resolves the target class by name
 * and copies extras into an Intent, and unwrap copies the non-null values of an Extras back,
 * skipping ignored keys.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import net.brasaro.android.api.multiwindow.json.SerializableExtras;

/**
 * Extras abstraction layer that maps from android intent extras.
 */
public class IntentExtrasMapper implements ExtrasConverter {

    private final Context context;
    /**
     * unwrap consults this for every non-null extra, so it must be non-null whenever such an extra
     * exists.
     */
    private Set<String> ignoredKeys;

    public IntentExtrasMapper(final Context context, final Set<String> ignoredKeys) {
        this.context = context;
        this.ignoredKeys = ignoredKeys;
    }

	@Override
	public final Extras wrap(SerializableExtras extras) {

		// An unknown class name is reported as an invalid argument.
		Class<?> targetClass = null;
		try {
			targetClass = Class.forName(extras.getTargetActivityName());
		} catch (ClassNotFoundException ex) {
			throw new IllegalArgumentException("Unknown target activity: " + extras.getTargetActivityName(), ex);
		}
		assert targetClass != null;

		final Intent intent = new Intent(context, targetClass);
		for (String key : extras.getExtraNames()) {
			final Object extra = extras.getExtra(key);
			// Strings are tested first because they are also Serializable, which picks the String
			// overload of putExtra; values of any other type are not copied into the intent.
			if (extra instanceof String) {
                final String extraValue = (String) extra;
                intent.putExtra(key, extraValue);
			} else if (extra instanceof Serializable) {
                intent.putExtra(key, (Serializable) extra);
        	} else {
                final String message = "key: " + key + " with unknown value: " + extra;
			}
		}
		return new IntentWrapper(intent);
	}

	@Override
	public final SerializableExtras unwrap(Extras extras) {
		final SerializableExtras serializableExtras = new SerializableExtras(extras.getTargetName());

		final Iterator<String> iter = extras.keyIterator();
		// A null iterator counts as no keys, giving a SerializableExtras that holds only the
		// target name.
		while (iter != null && iter.hasNext()) {
			final String key = iter.next();
			final Object extra = extras.get(key);
			if (extra != null) {
				if (!ignoredKeys.contains(key)) {
					serializableExtras.putExtra(key, extra);
				}
			}
		}
		return serializableExtras;
	}
}
