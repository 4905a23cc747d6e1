package unnamed;

import java.util.HashMap;

public final class JsonSerializerFactory
{
    private DeserializerCache cache;
    /**
     * One mutable key is reset before every lookup instead of allocating a new one per call.
     */
    private TypeCache.TypeKey typeKey;
    
    private JsonSerializerFactory(final DeserializerCache cache) {
        super();
        this.typeKey = new TypeCache.TypeKey(this.getClass(), false);
        this.cache = cache;
    }
    
    /**
     * The copy shares the cache but gets its own key, so the two instances never overwrite each
     * other's lookup key.
     */
    public final JsonSerializerFactory copy() {
        return new JsonSerializerFactory(this.cache);
    }
    
    public static JsonSerializerFactory fromDeserializers(final HashMap<TypeCache.TypeKey, org.codehaus.jackson.map.d<Object>> hashMap) {
        return new JsonSerializerFactory(new DeserializerCache(hashMap));
    }
    
    public final org.codehaus.jackson.map.d<Object> findDeserializer(final TypeReference typeReference) {
        this.typeKey.resetDeserializationKey(typeReference);
        return this.cache.get(this.typeKey);
    }
    
    public final org.codehaus.jackson.map.d<Object> findDeserializer(final Class<?> clazz) {
        this.typeKey.resetDeserializationKey(clazz);
        return this.cache.get(this.typeKey);
    }
    
    /**
     * Serialization and deserialization keys differ, so one class can map to two separate cache
     * entries.
     */
    public final org.codehaus.jackson.map.d<Object> findSerializer(final Class<?> clazz) {
        this.typeKey.resetSerializationKey(clazz);
        return this.cache.get(this.typeKey);
    }
    
    public final org.codehaus.jackson.map.d<Object> findSerializer(final TypeReference typeReference) {
        this.typeKey.resetSerializationKey(typeReference);
        return this.cache.get(this.typeKey);
    }
}
