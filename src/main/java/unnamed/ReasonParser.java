package unnamed;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import net.brasaro.android.api.JsonFields;
import net.brasaro.android.api.exception.ServerRequestException;

/**
 * Reads the failure reason a server answer names in its "Reason" field.
 */
public final class ReasonParser {

    /**
     * Null when the body is empty, is not JSON, or names no known reason.
     */
    public static ServerRequestException.Reason parseReason(byte[] body) {
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            JsonNode root = new ObjectMapper().readTree(new String(body, "UTF-8"));
            String name = (root == null || !root.isObject()) ? null : JsonFields.getString(root, "Reason");
            return name == null ? null : ServerRequestException.Reason.valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }
}
