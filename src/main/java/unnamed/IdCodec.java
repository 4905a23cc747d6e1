package unnamed;

/**
 * Converts values to String ids and resolves ids back to types.
 */
public interface IdCodec
{
    /**
     * Method called to generate String-based id for given value.

     * @param pojo value that needs an id
     */
    String encodeId(Object pojo);

    /**
     * Method that resolves given id to a type.
     */
    org.codehaus.jackson.type.JavaType resolveType(String id);
}
