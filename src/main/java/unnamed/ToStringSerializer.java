package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;

@org.codehaus.jackson.map.annotate.g
public final class ToStringSerializer<T> extends TypedSerializer<T> {

    public ToStringSerializer(Class<?> cls) {
        super(cls);
    }

    @Override
    public final void a(T value, JsonGenerator jgen, org.codehaus.jackson.map.w provider) throws IOException, JsonGenerationException {
        // Output is value.toString(), so a null value throws NullPointerException here.
        jgen.d(value.toString());
    }

    @Override
    public final void a(T value, JsonGenerator jgen, org.codehaus.jackson.map.w provider, org.codehaus.jackson.map.j typeSer) throws IOException, JsonProcessingException {
        // The two typeSer calls bracket the plain write. Keep one before it and one after it.
        typeSer.c(value, jgen);
        a(value, jgen, provider);
        typeSer.c(jgen);
    }
}
