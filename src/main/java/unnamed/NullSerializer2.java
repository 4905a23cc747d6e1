package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

@org.codehaus.jackson.map.annotate.JacksonStdImpl
public class NullSerializer2
        extends TypedSerializer<Object> {
    /**
     * This is the only instance because the constructor is private. The serialize method never reads the
     * value it is given.
     */
    public static final NullSerializer2 INSTANCE = new NullSerializer2();

    private NullSerializer2() {
        super(Object.class, (byte) 0);
    }

    @Override
    public final void serialize(Object value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider)
            throws IOException, JsonGenerationException {
        jgen.writeNull();
    }
}
