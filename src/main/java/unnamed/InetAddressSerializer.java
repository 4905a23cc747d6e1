/*
 * Writes an InetAddress as one JSON string, taken from the trimmed toString text.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

public final class InetAddressSerializer extends org.codehaus.jackson.map.ser.std.ScalarSerializerBase {
    public final static InetAddressSerializer INSTANCE = new InetAddressSerializer();

    public InetAddressSerializer() {
        super(InetAddress.class, false);
    }

    @Override
    public final void serialize(Object value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider)
            throws IOException, JsonGenerationException {
        // toString() gives "host/address": keep the host part, or the address when the host part is empty
        String str = ((InetAddress) value).toString().trim();
        int ix = str.indexOf('/');
        if (ix >= 0) {
            if (ix == 0) {
                str = str.substring(1);
            } else {
                str = str.substring(0, ix);
            }
        }

        // Text with no slash is written unchanged after trimming.
        jgen.writeString(str);
    }
}
