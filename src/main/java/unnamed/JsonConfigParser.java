package unnamed;

/**
 * Chooses the configuration section of a Json Node structure for the given DeviceProfile.
 */

public final class JsonConfigParser {

    private final JsonNavigator store;

    public JsonConfigParser() {
        store = new JsonNavigator();
    }

    public static org.codehaus.jackson.JsonNode parseConfig(org.codehaus.jackson.JsonNode rootNode, DeviceCapabilities deviceProfile) {

        String deviceKey = null;

        // deviceKey stays null when the profile is null or is neither phone nor tablet. The
        // "default" section is used whenever the first lookup returns null.
        if ((deviceProfile != null)) {
            if (deviceProfile.isPhone()) {
                deviceKey = "phone";
            } else if (deviceProfile.isTablet()) {
                deviceKey = "tablet";
            }
        }

        org.codehaus.jackson.JsonNode node = JsonNavigator.findNode(rootNode, deviceKey);

        if (node == null) {
            // Couldn't find the device configuration, so go with the default
            node = JsonNavigator.findNode(rootNode, "default");
        }

        // Null when both lookups return null.
        return node;
    }
}
