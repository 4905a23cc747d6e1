/*
 * Writes a collection of Strings element by element. It uses a resolved String serializer when one
 * is kept, and writes directly through the generator otherwise. resolve must run before
 * serialization to set that choice. serialize brackets the elements with the generator's d() and
 * e() calls, and serializeWithType brackets them with the type serializer's two b calls. Null
 * elements always go to the provider's null handling, and any element failure is passed to
 * wrapAndThrow with its index.
 */
package unnamed;

import java.io.IOException;
import java.util.Collection;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ResolvableSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.TypeSerializer;
import org.codehaus.jackson.map.annotate.JacksonStdImpl;

/**
 * Serializer for collections of Strings, written as JSON arrays.
 */
@JacksonStdImpl
public final class StringCollectionSerializer
    extends BaseSerializer
    implements ResolvableSerializer
{
    /**
     * Serializer used for the String elements, if one was resolved;
     * otherwise elements are written directly.
     */
	private JsonSerializer<String> serializer;

    public StringCollectionSerializer(BeanProperty cfg) {
        super(Collection.class, cfg);
    }
	
	@Override
	public final void resolve(SerializerProvider provider) throws JsonMappingException 
    {
        JsonSerializer valueSer;
        // Looks up the String serializer for this serializer's property. It is kept only when
        // isAnnotated returns false; otherwise the field stays null and elements are written
        // directly.
        valueSer = provider.findValueSerializer(String.class, property);
        if (!isAnnotated(valueSer)) {
            serializer = valueSer;
        }
	}
	
	/*
    ///////////////////////////////////////////////////////////////
    // Actual serialization
    ///////////////////////////////////////////////////////////////
     */

	@Override
	public final void serialize(Object value, JsonGenerator jgen,
            SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
		Collection<String> c = (Collection<String>) value;
		jgen.d();
		if (serializer == null) {
			serializeContents(c, jgen, provider);
		} else {
			serializeWithValueSerializer(c, jgen, provider);
		}
		jgen.e();
	}

    @Override
    public final void serializeWithType(Object value, JsonGenerator jgen,
            SerializerProvider provider, TypeSerializer typeSer)
            throws IOException, JsonProcessingException
    {
        Collection<String> c = (Collection<String>) value;
        typeSer.b(c, jgen);
        if (serializer == null) {
            serializeContents(c, jgen, provider);
        } else {
            serializeWithValueSerializer(c, jgen, provider);
        }
        typeSer.b(jgen);
    }

    private final void serializeContents(Collection<String> value, JsonGenerator jgen,
            SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
        // Delegates when a serializer is set, so this method gives the same output whichever state
        // the field is in.
        if (serializer != null) {
            serializeWithValueSerializer(value, jgen, provider);
            return;
        }

        // i counts elements written so far and grows only after a success, so it is the index of
        // the failing element. A failure on the third element reports 2.
        int i = 0;
        for (String str : value) {
            try {
                if (str == null) {
                    provider.defaultSerializeNull(jgen);
                } else {
                    jgen.b(str);
                }
                ++i;
            } catch (Exception e) {
                wrapAndThrow(provider, e, value, i);
            }
        }
    }

    private void serializeWithValueSerializer(Collection<String> value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
        JsonSerializer<String> ser = serializer;

        int i = 0;
        for (String str : value) {
            try {
                if (str == null) {
                    provider.defaultSerializeNull(jgen);
                } else {
                    ser.serialize(str, jgen, provider);
                }
                ++i;
            } catch (Exception e) {
                wrapAndThrow(provider, e, value, i);
            }
        }
    }
}
