/*
 * Turns a JSON document into an AppInfo, and returns AppInfo.EMPTY unless every expected value is
 * present. The root must hold text, link and images nodes. Only then are their six string fields
 * read, and a filled AppInfo is built only when all six are non-null. Read errors are swallowed
 * and also yield the empty value.
 */
package unnamed;

import com.solvito.util.Logger;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;

public class AppInfoParser {

    private final org.codehaus.jackson.JsonFactory mapper;
    private static final String TAG = Logger.buildTag("travelsearch", AppInfoParser.class);

    public AppInfoParser(org.codehaus.jackson.JsonFactory mapper) {
        this.mapper = mapper;
    }

    public final AppInfo parse(String jsonText) {
        AppInfo appInfo = AppInfo.EMPTY;
        try {
            // Reads the whole input as a tree with the given factory. If the root is not an
            // object, the get calls below return null and the result stays empty.
            JsonNode rootNode = mapper.createJsonParser(jsonText).readValueAsTree();
            if (rootNode == null) {
                return appInfo; // an empty answer (the downloader's failure) has no nodes
            }
            JsonNode textNode = rootNode.get("text");
            JsonNode linkNode = rootNode.get("link");
            JsonNode imagesNode = rootNode.get("images");

            int missingNodes = 0;

            if (linkNode == null) {
                missingNodes++;
            }
            if (textNode == null) {
                missingNodes++;
            }
            if (imagesNode == null) {
                missingNodes++;
            }

            if (missingNodes == 0) {
                String text_appName = getFieldText(textNode, "appName");
                String text_appDescription = getFieldText(textNode, "appDescription");
                String link_linkUri = getFieldText(linkNode, "linkUri");
                // Accepts either spelling of the URI key, and prefers linkUri when both are
                // present.
                if (link_linkUri == null) {
                    link_linkUri = getFieldText(linkNode, "linkURI");
                }
                String link_appId = getFieldText(linkNode, "appID");
                String images_standard = getFieldText(imagesNode, "standard");
                String images_retina = getFieldText(imagesNode, "retina");

                // Any single missing or non-text field keeps the result at AppInfo.EMPTY, so a
                // partial AppInfo is never built.
                int missingFields = 0;

                if (text_appName == null) {
                    missingFields++;
                }
                if (text_appDescription == null) {
                    missingFields++;
                }
                if (link_linkUri == null) {
                    missingFields++;
                }
                if (link_appId == null) {
                    missingFields++;
                }
                if (images_standard == null) {
                    missingFields++;
                }
                if (images_retina == null) {
                    missingFields++;
                }

                if (missingFields == 0) {
                    appInfo = new AppInfo(link_linkUri, link_appId, text_appName, images_standard, images_retina, text_appDescription);
                }

            }
        } catch (IOException e) {
        }

        return appInfo;
    }

    /**
     * Returns null both when the property is absent and when its node is not textual, since
     * getTextValue gives null for non-text nodes. Callers pass only non-null parents.
     */
    private static String getFieldText(JsonNode rootNode, String property) {
        String value = null;
        JsonNode fieldNode = rootNode.get(property);
        if (fieldNode != null) {
            value = fieldNode.getTextValue();
        }
        return value;
    }
}
