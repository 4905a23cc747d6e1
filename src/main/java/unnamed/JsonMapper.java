package unnamed;

/**
 * Converts objects to JSON text and back.
 */
public interface JsonMapper {
    <T> String serialize(T object);

    <T> T deserialize(String json, Class<T> klass);
}
