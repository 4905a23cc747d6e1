/*
 * Implements the typed-write hooks of TypedSerializerBase against a Jackson JsonGenerator. The
 * three methods that take a value pass idEncoder's id for it to jgen.a, each inside its own
 * sequence of generator calls; the empty and end methods make fixed calls only.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;

public final class TypedObjectSerializer extends TypedSerializerBase {

    public TypedObjectSerializer(IdCodec idEncoder, org.codehaus.jackson.map.g serializerProvider) {
        super(idEncoder, serializerProvider);
    }


    @Override
    public final void writeTypedObjectStart(Object value, JsonGenerator jgen) throws IOException, JsonProcessingException {
        jgen.f();
        jgen.a(idEncoder.encodeId(value));
        jgen.f();
    }

    @Override
    public final void writeTypedObjectWithEnd(Object value, JsonGenerator jgen) throws IOException, JsonProcessingException {
        // Same sequence as writeTypedObjectStart except the final call is d() rather than f().
        jgen.f();
        jgen.a(idEncoder.encodeId(value));
        jgen.d();
    }


    @Override
    public final void writeTypedFieldName(Object value, JsonGenerator jgen) throws IOException, JsonProcessingException {
        jgen.f();
        jgen.a(idEncoder.encodeId(value));
    }

    @Override
    public final void writeEmptyTypedObject(JsonGenerator jgen) throws IOException, JsonProcessingException {
        // Takes no value, so no id is encoded or written.
        jgen.g();
        jgen.g();
    }

    @Override
    public final void writeTypedObjectEnd(JsonGenerator jgen) throws IOException, JsonProcessingException {
        jgen.e();
        jgen.g();
    }

    @Override
    public final void writeTypedEnd(JsonGenerator jgen) throws IOException, JsonProcessingException {
        jgen.g();
    }

}
