package unnamed;

/**
 * Base for serializers of containers that can be rebuilt with a serializer
 * for the contained values' types.
 */
public abstract class ContextualSerializer<T>
    extends TypedSerializer<T>
{
    /**
     * The byte argument is ignored; the superclass always receives zero.
     */
    protected ContextualSerializer(Class<T> cls, byte b) { super(cls, (byte) 0); }

    protected ContextualSerializer(Class<?> cls) { super(cls); }

    public abstract ContextualSerializer<?> createContextual(org.codehaus.jackson.map.TypeSerializer property);
}
