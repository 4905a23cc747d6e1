package unnamed;

import org.codehaus.jackson.JsonNode;

/**
 * Null-safe lookups in a Json tree: a missing node, a null key or a missing child all give null.
 */
public final class JsonNavigator {

    public JsonNavigator() {
    }

    public static JsonNode findNode(JsonNode node, String key) {
        if (node == null || key == null) {
            return null;
        }
        return node.get(key);
    }

    /**
     * Follows the keys in order, e.g. findChild(root, "plugins", "AdX") is root.plugins.AdX.
     */
    public static JsonNode findChild(JsonNode node, String... path) {
        JsonNode current = node;
        for (String key : path) {
            current = findNode(current, key);
        }
        return current;
    }
}
