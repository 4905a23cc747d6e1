/*
 * Carries a target activity name and a map of named values in a form Jackson can write as JSON.
 * putExtra turns each value into a type tag plus a string. getExtra turns that string back,
 * restoring Serializable values through ObjectSerializer and returning every other value as its
 * toString text.
 */
package net.brasaro.android.api.multiwindow.json;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.ObjectSerializer;

public class SerializableExtras {
	@JsonProperty("targetActivityName")
	private String targetActivityName;
	@JsonProperty("extras")
	private Map<String, SerializedExtra> extras = new HashMap<String, SerializedExtra>();
	
	public SerializableExtras() {
		this("");
	}
	
	public SerializableExtras(String targetActivityClassName) {
		this.targetActivityName = targetActivityClassName;
	}
	
	public String getTargetActivityName() {
		return targetActivityName;
	}

	/**
	 * Replaces any earlier value stored under the same key.
	 */
	public final void putExtra(String key, Object value) {
		extras.put(key, new SerializedExtra(value));
	}
	
	@JsonIgnore
	public final Set<String> getExtraNames() {
		return extras.keySet();
	}
	
	public final Object getExtra(String key) {
		return extras.get(key).getValue();
	}
	
	private static final class SerializedExtra {
		@JsonProperty("originalType")
		private String originalType;
		@JsonProperty("serializedValue")
		private String serializedValue;
		
		public SerializedExtra() {}

		/**
		 * Non-Serializable values keep their simple class name only as a label. getValue does not
		 * use that name to rebuild the object, so such a value comes back as a String.
		 */
		public SerializedExtra(Object value) {
			if (value instanceof Serializable) {
				originalType = "Serializable";
				serializedValue = ObjectSerializer.serializeToString(value);
			} else {
				originalType = value.getClass().getSimpleName();
				serializedValue = value.toString();
			}
		}

		@JsonIgnore
		public final Object getValue() {
			Object result = serializedValue;
			if (originalType.equals("Serializable")) {
				result = ObjectSerializer.deserializeFromString(serializedValue);
			}
			return result;
		}
	}
}
