/*
 * Writes the Map returned by a reflected any-getter method into the JSON being generated,
 * delegating the entries to a MapSerializer that resolve prepares against the provider.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.introspect.AnnotatedMethod;
import org.codehaus.jackson.map.ser.std.MapSerializer;

public final class AnyGetterWriter {
    private Method getter;
    private MapSerializer mapSerializer;

    public AnyGetterWriter(AnnotatedMethod descriptor, MapSerializer mapSerializer) {
        this.getter = descriptor.getAnnotated();
        this.mapSerializer = mapSerializer;
    }

    /**
     * Invokes the getter on value with no arguments; a null result writes nothing, a non-Map
     * result fails with the getter's name and the actual class, and a Map has its entries written
     * through serializeFields.
     */
    public final void writeAnyGetter(Object value, JsonGenerator jgen, SerializerProvider provider) throws Exception {
        Object map = this.getter.invoke(value);
        if (map != null) {
            if (!(map instanceof Map)) {
                throw new JsonMappingException("Value returned by \'any-getter\' (" + this.getter.getName() + "()) not java.util.Map but " + map.getClass().getName());
            } else {
                this.mapSerializer.serializeFields((Map) map, jgen, provider);
            }
        }
    }

    public final void resolve(SerializerProvider provider) throws JsonMappingException {
        this.mapSerializer.resolve(provider);
    }
}
