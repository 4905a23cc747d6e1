/*
 * Answers per-country configuration questions from a JSON document that the constructor parses
 * into a tree once. Each query finds a section under the root, runs most sections through
 * JsonConfigParser.parseConfig with the device capabilities, then picks the entry for the country
 * code, falling back to the "all" entry. Flags read that entry as an integer and use a per-method
 * default when neither entry exists. The ad text and place are read without parseConfig.
 */
package net.brasaro.android.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import unnamed.DeviceCapabilities;
import unnamed.JsonConfigParser;
import unnamed.JsonNavigator;
import unnamed.RequestOptions;
import unnamed.TrackerRegistry;

/**
 * ApiConfig implementation using JSON format
 */
public final class JsonApiConfig
		implements ApiConfig
{
    private final JsonConfigParser parser = new JsonConfigParser();
    private final JsonNavigator navigator = new JsonNavigator();
	private final org.codehaus.jackson.JsonNode root;
	private final DeviceCapabilities settings;

	public JsonApiConfig(String json)
			throws IOException
	{
		this(json, DeviceCapabilities.getInstance());
	}

	private JsonApiConfig(String json, DeviceCapabilities settings)
			throws IOException
	{
		// Jackson throws an IOException here when the text is not valid JSON, so a bad document
		// fails construction rather than a later query.
		root = new ObjectMapper().getJsonFactory().createJsonParser(json).readValueAsTree();
		this.settings = settings;
	}

	@Override
	public final RequestOptions getPlugin(String key, String countryCode)
	{
        org.codehaus.jackson.JsonNode node = findConfigNode(JsonConfigParser.parseConfig(JsonNavigator.findChild(root, "plugins", key), settings), countryCode);

		RequestOptions plugin = null;
		if (node != null)
		{
			boolean enabled = true;
			if (node.has("enabled"))
			{
				// An absent "enabled" means enabled; 0 disables the plugin and any other number
				// enables it.
				enabled = node.get("enabled").getIntValue() != 0;
			}

			Map<String, String> properties = new HashMap<String, String>();
            Iterator<String> it = node.getFieldNames();
            while (it.hasNext())
			{
                String name = it.next();
				// The flag is kept out of the properties map, which holds only the remaining
				// fields.
				if ("enabled".equals(name))
				{
					continue;
				}

				int value = node.get(name).getIntValue();
				// A nonzero result is stored as a decimal string, e.g. 30 becomes "30". A zero
				// takes the asText() branch instead.
				if (value == 0)
				{
					// Non-numeric fields also have an integer value of 0, so text keeps its text,
					// e.g. "abc" stays "abc"; a decimal such as 2.5 is truncated to "2" by the
					// other branch.
					properties.put(name, node.get(name).asText());
				}
				else
				{
					properties.put(name, Integer.toString(value));
				}
			}

			// Built only when an entry for the country or "all" exists; otherwise the method
			// returns null.
			plugin = RequestOptions.create(enabled, properties, TrackerRegistry.getFallback().lookup(key));
		}

		return plugin;
	}

	@Override
	public final boolean isInAppBookingDownloadEnabled(String countryCode)
	{
        org.codehaus.jackson.JsonNode inAppBookingJson = JsonConfigParser.parseConfig(JsonNavigator.findChild(root, "inAppBookingDownload"), settings);
        return readBooleanFlag(countryCode, true, inAppBookingJson);
	}

	@Override
	public final boolean isAdSlotEnabled(String key, String countryCode)
	{
        org.codehaus.jackson.JsonNode config = JsonConfigParser.parseConfig(JsonNavigator.findChild(root, "adSlots", key), settings);
		return readBooleanFlag(countryCode, true, config);
	}

	@Override
	public final boolean isSocialEnabled(String countryCode)
	{
        org.codehaus.jackson.JsonNode root = JsonConfigParser.parseConfig(JsonNavigator.findChild(this.root, "Social"), settings);
		// Unlike the other flags, this one defaults to false when no entry matches.
		return readBooleanFlag(countryCode, false, root);
	}

	private org.codehaus.jackson.JsonNode getAdConfig(String countryCode)
	{
        return findConfigNode(JsonNavigator.findChild(root, "adConfig", "afsSearchString"), countryCode);
	}

	@Override
	public final boolean isAfsToPlace(String countryCode)
	{
		String place = getChildText(getAdConfig(countryCode), "place");
		// Case-sensitive: only the exact text "to" counts, and a missing entry or place child
		// gives false.
		return place != null && place.equals("to");
	}

	@Override
	public final String getAfsText(String countryCode)
	{
		return getChildText(getAdConfig(countryCode), "text");
	}

	private static String getChildText(org.codehaus.jackson.JsonNode node, String key)
	{
		String result = null;
        org.codehaus.jackson.JsonNode child = JsonNavigator.findChild(node, key);
		if (child != null)
		{
			result = child.asText();
		}

		return result;
	}

    private static boolean readBooleanFlag(String countryCode, boolean defaultValue, org.codehaus.jackson.JsonNode root)
	{
        // The default applies both when root is null and when neither the country nor "all" has an
        // entry.
        org.codehaus.jackson.JsonNode node = findConfigNode(root, countryCode);
		// When an entry is present, the flag is true only if getIntValue() is nonzero.
		return node != null ? node.getIntValue() != 0 : defaultValue;
	}

	private static org.codehaus.jackson.JsonNode findConfigNode(org.codehaus.jackson.JsonNode root, String key)
	{
        org.codehaus.jackson.JsonNode result = null;
        if (root != null)
		{
            result = findNodeExact(root, key);
			if (result == null)
			{
				result = findNodeExact(root, "all");
			}
		}

		return result;
	}

    private static org.codehaus.jackson.JsonNode findNodeExact(org.codehaus.jackson.JsonNode root, String key)
	{
		// "GB" is looked up under "uk", then the key is lowercased with Locale.US, so "DE" finds
		// "de". A null key throws NullPointerException at toLowerCase.
		if ("gb".equalsIgnoreCase(key))
		{
			key = "uk";
		}

		return root.get(key.toLowerCase(Locale.US));
	}
}
