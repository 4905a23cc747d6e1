/*
 * A singleton JSON null value: its type name is "null", serialize makes one call on the generator,
 * and equals holds only for the same instance.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;

/**
 * Singleton value representing JSON null.
 */
public final class NullSerializer extends BaseJsonValue {

    /**
     * The constructor is private, so this field and getInstance give the only instance.
     */
    public static final NullSerializer INSTANCE = new NullSerializer();

    private NullSerializer() {
    }

    public static NullSerializer getInstance() {
        return INSTANCE;
    }

    @Override
    public final String getTypeName() {
        return "null";
    }

    @Override
    public final void serialize(JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider) throws IOException, JsonProcessingException {
        jgen.h();
    }

    @Override
    public final boolean equals(Object object) {
        return object == this;
    }
}
