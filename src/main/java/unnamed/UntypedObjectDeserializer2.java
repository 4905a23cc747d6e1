/*
 * Turns the parser's current JSON value into untyped Java values: strings, numbers, booleans,
 * null, embedded objects, ArrayList for arrays and LinkedHashMap for objects, recursing into
 * nested containers. Array elements are gathered in a chunked buffer leased from the context and
 * then copied into a list. Objects read their first two fields before choosing a map size.
 * deserializeWithType handles scalars the same way but passes containers to the TypeDeserializer.
 * Any other token raises a mapping exception.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.deser.std.StdDeserializer;

/**
 * Deserializes JSON content into plain Java values: lists, maps, strings,
 * numbers and booleans.
 */
@org.codehaus.jackson.map.annotate.JacksonStdImpl
public final class UntypedObjectDeserializer2
    extends StdDeserializer<Object>
{
    public UntypedObjectDeserializer2() { super(Object.class); }

    @Override
    public final Object deserialize(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt)
        throws IOException, JsonProcessingException
    {
        // The parser is not advanced first, so callers must leave it on the value's first token.
        switch (jp.getCurrentToken()) {
            case VALUE_STRING:
                return jp.getText();

            case VALUE_NUMBER_INT:
                // With the feature off, getNumberValue keeps the parser's own numeric type, so a
                // small integer comes back as Integer and a larger one as Long or BigInteger.
                return ctxt.isEnabled(DeserializationConfig.Feature.USE_BIG_INTEGER_FOR_INTS) ? jp.getBigIntegerValue() : jp.getNumberValue();

            case VALUE_NUMBER_FLOAT:
                return ctxt.isEnabled(DeserializationConfig.Feature.USE_BIG_DECIMAL_FOR_FLOATS) ? jp.getDecimalValue() : Double.valueOf(jp.getDoubleValue());

            case VALUE_TRUE:
                return Boolean.TRUE;

            case VALUE_FALSE:
                return Boolean.FALSE;

            case VALUE_EMBEDDED_OBJECT:
                return jp.getEmbeddedObject();

            case VALUE_NULL:
                return null;

            case START_ARRAY:
                {
                    // An array that closes at once returns an empty list without leasing a buffer.
                    JsonToken t = jp.nextToken();
                    if (t == JsonToken.END_ARRAY) {
                        return new ArrayList<Object>(4);
                    }
                    org.codehaus.jackson.map.util.ObjectBuffer buffer = ctxt.leaseObjectBuffer();
                    Object[] values = buffer.resetAndStart();
                    int ptr = 0;
                    int totalSize = 0;
    
                    do {
                        // The recursive call leaves the parser on the element's last token, so
                        // nextToken in the loop test reaches the next element or END_ARRAY.
                        Object value = deserialize(jp, ctxt);
                        ++totalSize;
                        // ptr counts only the current chunk, while totalSize counts every element
                        // across chunks. ptr restarts at 0 whenever a full chunk is swapped for
                        // the array returned by buffer.appendCompletedChunk(values).
                        if (ptr >= values.length) {
                            values = buffer.appendCompletedChunk(values);
                            ptr = 0;
                        }
                        values[ptr++] = value;
                    } while (jp.nextToken() != JsonToken.END_ARRAY);
    
                    // Capacity adds an eighth plus one: 16 elements gives 16 + 2 + 1 = 19.
                    ArrayList<Object> result = new ArrayList<Object>(totalSize + (totalSize >> 3) + 1);
                    // Copies the earlier full chunks and the first ptr entries of the current
                    // chunk into result.
                    buffer.completeAndClearBuffer(values, ptr, result);
                    return result;
                }

            case START_OBJECT:
            case FIELD_NAME:
                // FIELD_NAME is read as an object whose START_OBJECT was already consumed
                return readObject(jp, ctxt);
        }

        throw ctxt.mappingException(Object.class);
    }

    @Override
    public final Object deserializeWithType(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt,
                                      org.codehaus.jackson.map.TypeDeserializer typeDeserializer)
        throws IOException, JsonProcessingException
    {
        switch (jp.getCurrentToken()) {
            case VALUE_STRING:
                return jp.getText();

            case VALUE_NUMBER_INT:
                // Unlike deserialize, this path uses getIntValue, so without the BigInteger
                // feature it returns an int boxed as Integer instead of the parser's natural
                // number type.
                return ctxt.isEnabled(DeserializationConfig.Feature.USE_BIG_INTEGER_FOR_INTS) ? jp.getBigIntegerValue() : jp.getIntValue();

            case VALUE_NUMBER_FLOAT:
                return ctxt.isEnabled(DeserializationConfig.Feature.USE_BIG_DECIMAL_FOR_FLOATS) ? jp.getDecimalValue() : Double.valueOf(jp.getDoubleValue());

            case VALUE_TRUE:
                return Boolean.TRUE;

            case VALUE_FALSE:
                return Boolean.FALSE;

            case VALUE_EMBEDDED_OBJECT:
                return jp.getEmbeddedObject();

            case VALUE_NULL:
                return null;

            case START_ARRAY:
            case START_OBJECT:
            case FIELD_NAME:
                // Delegate type handling to handler
                return typeDeserializer.deserializeTypedFromAny(jp, ctxt);
        }
        // Tokens outside the listed cases, such as END_OBJECT or END_ARRAY, end here.
        throw ctxt.mappingException(Object.class);
    }

    private Map<String, Object> readObject(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt)
        throws IOException, JsonProcessingException
    {
	    // Works from either START_OBJECT or FIELD_NAME; after START_OBJECT, one nextToken reaches
	    // the first field name or END_OBJECT.
	    JsonToken t = jp.getCurrentToken();
	    if (t == JsonToken.START_OBJECT) {
	        t = jp.nextToken(); // to get to 'FIELD_NAME'
	    }
        if (t != JsonToken.FIELD_NAME) { // empty object
	        return new LinkedHashMap<String, Object>(4);
	    }
        
	    String field1 = jp.getText();
	    jp.nextToken(); // move to value
	    // The recursive read leaves the parser on the value's last token, so the following
	    // nextToken lands on the next field name or END_OBJECT.
	    Object value1 = this.deserialize(jp, ctxt);
	    if (jp.nextToken() != JsonToken.FIELD_NAME) { // single entry
            // A capacity of 4 keeps one- and two-entry objects smaller than the default 16-slot
            // table.
            LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>(4);
            result.put(field1, value1);
            return result;
	    }
        
	    String field2 = jp.getText();
	    jp.nextToken(); // move to value
	    Object value2 = this.deserialize(jp, ctxt);
	    if (jp.nextToken() != JsonToken.FIELD_NAME) { // two entries
            LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>(4);
            result.put(field1, value1);
            result.put(field2, value2);
            return result;
	    }

	    // And then the general case; default map size is 16
	    LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
	    result.put(field1, value1);
	    result.put(field2, value2);
	    // Entered with the parser already on the third field name. A repeated field name
	    // overwrites the earlier value but keeps its first position, since LinkedHashMap keeps the
	    // first insertion order; the same holds when field1 equals field2 above.
	    do {
		    String fieldName = jp.getText();
		    jp.nextToken(); // move from field name to value
            result.put(fieldName, deserialize(jp, ctxt));
	    } while (jp.nextToken() != JsonToken.END_OBJECT);
        return result;
    }
}
