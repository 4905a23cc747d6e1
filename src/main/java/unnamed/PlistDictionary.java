/*
 * Loads an XML property list with the platform DOM parser into nested LinkedHashMaps, ArrayLists
 * and boxed values, then answers typed lookups by dotted path. load replaces the root only when
 * the top value parses to a map, so a failed or non-dict document keeps the previous content, and
 * the stream is closed either way. Each getter walks the path through get, which returns null as
 * soon as a step is not a map, and then narrows the result to its type or to null.
 */
package unnamed;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML property list (the root &lt;dict&gt; of a &lt;plist&gt;) held as nested Maps and Lists.
 * dict becomes a Map, array a List, string/date/data a String, integer an Integer, real a
 * Double, true/false a Boolean. Empty until load succeeds.
 */
public class PlistDictionary implements ConfigDocument {

    /**
     * Insertion-ordered, so keys keep document order; it starts empty, so lookups made before load
     * return null.
     */
    private Map<String, Object> root = new LinkedHashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public void load(InputStream in) throws Exception {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The plist DTD is never fetched.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Element top = builder.parse(in).getDocumentElement();
            // Accepts either a plist wrapper, taking its first element child, or a bare top
            // element; a plist with no element child gives null and leaves root unchanged.
            Element dict = "plist".equals(top.getTagName()) ? firstElement(top.getFirstChild()) : top;
            Object value = dict == null ? null : parseValue(dict);
            if (value instanceof Map) {
                root = (Map<String, Object>) value;
            }
        } finally {
            in.close();
        }
    }

    /**
     * Skips text, whitespace and comment nodes; returns the given node when it is already an
     * element, or null when the siblings run out.
     */
    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Object parseValue(Element e) {
        String tag = e.getTagName();
        if ("dict".equals(tag)) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // Children are read as alternating key and value elements: for
            // <key>a</key><integer>1</integer> the map gets "a" mapped to 1. A trailing key with
            // no value ends the loop, and the key element's tag is not checked.
            for (Element key = firstElement(e.getFirstChild()); key != null; ) {
                Element value = firstElement(key.getNextSibling());
                if (value == null) {
                    break;
                }
                // A duplicate key keeps the later value but the position of the first one.
                map.put(key.getTextContent().trim(), parseValue(value));
                key = firstElement(value.getNextSibling());
            }
            return map;
        } else if ("array".equals(tag)) {
            List<Object> list = new ArrayList<Object>();
            for (Element item = firstElement(e.getFirstChild()); item != null; item = firstElement(item.getNextSibling())) {
                list.add(parseValue(item));
            }
            return list;
        } else if ("true".equals(tag) || "false".equals(tag)) {
            // The tag name is the value, so <true/> gives Boolean.TRUE.
            return Boolean.valueOf(tag);
        } else if ("integer".equals(tag)) {
            // Non-numeric or out-of-int-range text throws NumberFormatException, which escapes
            // load after the stream is closed.
            return Integer.valueOf(e.getTextContent().trim());
        } else if ("real".equals(tag)) {
            return Double.valueOf(e.getTextContent().trim());
        }
        // string, date, data and any unknown tag fall through to their raw text, untrimmed.
        return e.getTextContent();
    }

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        Object current = root;
        // The path is split on dots, so keys containing a dot cannot be reached. For a root of
        // {a:{b:5}}, "a.b" gives 5 and "a.b.c" gives null because 5 is not a map.
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(part);
        }
        return current;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        // Any value is turned into text, so the integer 5 reads as "5" and a dict reads as its map
        // text.
        return value == null ? null : value.toString();
    }

    @Override
    public Boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    @Override
    public Integer getInteger(String path) {
        Object value = get(path);
        // A real is truncated toward zero: 2.9 reads as 2.
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    @Override
    public boolean getBooleanOrDefault(String path, boolean defaultValue) {
        Boolean value = getBoolean(path);
        return value == null ? defaultValue : value.booleanValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getMap(String path) {
        Object value = get(path);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @Override
    public Map<String, Object> getDictionary(String path) {
        // Same lookup as getMap.
        return getMap(path);
    }
}
