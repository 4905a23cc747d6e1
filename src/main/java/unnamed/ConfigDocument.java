package unnamed;

import java.util.Map;

/**
 * Read-only view of a parsed configuration tree. Paths are dotted keys that walk nested
 * dictionaries, e.g. "configuration.use_journal" or "tables.Place.options.checkLastUpdated".
 * A missing key, or a value of another type, gives null.
 */
public interface ConfigDocument {

    String getString(String path);

    Boolean getBoolean(String path);

    Integer getInteger(String path);

    boolean getBooleanOrDefault(String path, boolean defaultValue);

    Map<String, Object> getMap(String path);

    /** Same as getMap; dictionary values hold Maps, Lists of their items, or scalars. */
    Map<String, Object> getDictionary(String path);
}
