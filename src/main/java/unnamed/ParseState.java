/*
 * Collects values for a fixed number of positional slots during JSON parsing and counts down until
 * all are filled; pending property assignments are kept as a chain whose newest link is pending.
 */
package unnamed;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.deser.SettableAnyProperty;
import org.codehaus.jackson.map.deser.SettableBeanProperty;

public final class ParseState {
	private ReferringProperty pending;
	private int remaining;
	private Object[] values;
	private JsonParser parser;
	private DeserializationContext context;

	public ParseState(JsonParser parser, DeserializationContext context, int length) {
		this.parser = parser;
		this.context = context;
		remaining = length;
		values = new Object[length];
	}

	/**
	 * Fills only the null slots, from buffer at the same index; buffer must be at least as long as
	 * values, and the internal array itself is returned, not a copy.
	 */
	protected final Object[] fillMissing(Object[] buffer) {
		if (buffer != null) {
			final int length = values.length;
			for (int index = 0; index < length; index++) {
				if (values[index] == null) {
					final Object val = buffer[index];
					if (val != null) {
						values[index] = val;
					}
				}
			}
		}
		return values;
	}

	protected final ReferringProperty getPending() {
		return pending;
	}

	public final boolean putValue(int pos, Object value) {
		values[pos] = value;
		// Counts calls, not distinct slots: with length 3, the third putValue returns true even if
		// two calls hit one position.
		return --remaining <= 0;
	}

	public final void pushCreator(SettableBeanProperty creator, Object value) {
		pending = new ReferringProperty.SetterReferringProperty(pending, value, creator);
	}

	public final void pushNamed(SettableAnyProperty bean, String name, Object value) {
		pending = new ReferringProperty.BeanReferringProperty(pending, value, bean, name);
	}

	public final void pushBacking(Object key, Object value) {
		pending = new ReferringProperty.MapReferringProperty(pending, value, key);
	}
}
