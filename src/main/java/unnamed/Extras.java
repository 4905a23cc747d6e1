package unnamed;

import java.util.Iterator;

/**
 * Key/value view of the extras of an activity intent, with the activity it targets.
 */
public interface Extras {
    String getTargetName();

    String getClassName();

    /** Null when there are no extras. */
    Iterator<String> keyIterator();

    Object get(String key);

    void putInt(String key, int value);
}
