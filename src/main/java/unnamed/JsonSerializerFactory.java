/*
 * Looks up cached Jackson serializers in a JsonSerializerMap by type, reusing one mutable TypeKey
 * for every lookup instead of allocating a key per call. Each find method resets that key, typed
 * or untyped, from a Class or JavaType and then queries the map with it. Because the key is
 * instance state, copy() gives a new instance with its own key over the same map.
 */
package unnamed;

import java.util.HashMap;

import org.codehaus.jackson.map.ser.impl.JsonSerializerMap;
import org.codehaus.jackson.map.ser.impl.SerializerCache.TypeKey;
import org.codehaus.jackson.type.JavaType;

public final class JsonSerializerFactory
{
    private JsonSerializerMap cache;
    private TypeKey typeKey;
    
    private JsonSerializerFactory(final JsonSerializerMap cache) {
        super();
        // The key starts from this class, but every find method resets it before querying, so this
        // initial value is never looked up.
        this.typeKey = new TypeKey(this.getClass(), false);
        this.cache = cache;
    }
    
    public final JsonSerializerFactory copy() {
        return new JsonSerializerFactory(this.cache);
    }
    
    public static JsonSerializerFactory fromDeserializers(final HashMap<TypeKey, org.codehaus.jackson.map.JsonSerializer<Object>> hashMap) {
        return new JsonSerializerFactory(new JsonSerializerMap(hashMap));
    }
    
    public final org.codehaus.jackson.map.JsonSerializer<Object> findDeserializer(final JavaType typeReference) {
        this.typeKey.resetTyped(typeReference);
        return this.cache.find(this.typeKey);
    }
    
    public final org.codehaus.jackson.map.JsonSerializer<Object> findDeserializer(final Class<?> clazz) {
        this.typeKey.resetTyped(clazz);
        return this.cache.find(this.typeKey);
    }
    
    public final org.codehaus.jackson.map.JsonSerializer<Object> findSerializer(final Class<?> clazz) {
        this.typeKey.resetUntyped(clazz);
        return this.cache.find(this.typeKey);
    }
    
    public final org.codehaus.jackson.map.JsonSerializer<Object> findSerializer(final JavaType typeReference) {
        this.typeKey.resetUntyped(typeReference);
        return this.cache.find(this.typeKey);
    }
}
