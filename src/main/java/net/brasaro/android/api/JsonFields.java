/*
 * Static helpers that read one named field from a Jackson JsonNode, returning 0, 0.0, false or
 * null for an absent field instead of throwing.
 */
package net.brasaro.android.api;

import org.codehaus.jackson.JsonNode;

public final class JsonFields {
    public static String getString(JsonNode headNode, String field) {
        JsonNode child = headNode.get(field);
        // getTextValue returns text only for textual nodes, so a numeric or boolean field also
        // comes back as null here.
        return child == null ? null : child.getTextValue();
    }

    /**
     * Parses the field's text through getString. "42" gives 42, while a missing field, a non-text
     * node or text such as "4.2" that Integer.parseInt rejects gives 0. getIntValue reads JSON
     * numbers directly.
     */
    public static int getInt(JsonNode headNode, String field) {
        int result = 0;
        String value = getString(headNode, field);
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return result;
    }

    public static int getIntValue(JsonNode headNode, String field) {
        JsonNode child = headNode.get(field);
        return child == null ? 0 : child.getIntValue();
    }

    public static double getDouble(JsonNode headNode, String field) {
        JsonNode child = headNode.get(field);
        return child == null ? 0.0 : child.getDoubleValue();
    }

    public static boolean getBoolean(JsonNode headNode, String field) {
        JsonNode child = headNode.get(field);
        return child == null ? false : child.getBooleanValue();
    }

    /**
     * Null when the field is missing or the isArray() check fails; otherwise the array has one element
     * per child.
     */
    public static String[] getStringArray(JsonNode headNode, String field) {
        JsonNode child = headNode.get(field);
        if (child == null || !child.isArray()) {
            return null;
        }

        // asText converts every element, so numbers and booleans in the array come back as their
        // text form rather than null.
        String[] result = new String[child.size()];
        int count = child.size();
        for (int i = 0; i < count; i++) {
            result[i] = child.get(i).asText();
        }
        return result;
    }
}
