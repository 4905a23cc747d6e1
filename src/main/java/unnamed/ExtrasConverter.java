package unnamed;

import net.brasaro.android.api.multiwindow.json.SerializableExtras;

/**
 * Converts Extras to and from their serializable form.
 */
public interface ExtrasConverter {
    /**
     * Wraps the serializable form back into Extras; unwrap below goes the other way.
     */
    Extras wrap(SerializableExtras extras);
    SerializableExtras unwrap(Extras extras);
}
