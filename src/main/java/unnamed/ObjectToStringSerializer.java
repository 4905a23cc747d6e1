/*
 * Writes a value as a JSON field name rather than as a value. A String is written directly, and
 * anything else through toString().
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes any value using its String form.
 */
public final class ObjectToStringSerializer
    extends TypedSerializer<Object>
{
    private static ObjectToStringSerializer instance = new ObjectToStringSerializer();

    public ObjectToStringSerializer() { super(Object.class, (byte) 0); }

    @Override
    public final void serialize(Object value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
        // getClass() is called first, so the value must not be null.
        Class<?> cls = value.getClass();
        String str;
        if (cls == String.class) {
            str = (String) value;
        } else {
            str = value.toString();
        }
        jgen.writeFieldName(str);
    }
}
