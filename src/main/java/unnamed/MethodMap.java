package unnamed;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Descriptors are keyed by MethodKey, so adding one whose key matches an existing entry replaces
 * it but keeps its original iteration slot.
 */
public final class MethodMap implements Iterable<BeanDescriptor> {
	LinkedHashMap<MethodKey, BeanDescriptor> map;

	public final void add(BeanDescriptor property) {
		// The map is created on the first add, so a map that was never filled costs nothing.
		if (this.map == null)
			this.map = new LinkedHashMap<MethodKey, BeanDescriptor>();
		this.map.put(new MethodKey(property.getMethod()), property);
	}

	public final BeanDescriptor get(Method method) {
		// Returns null if nothing was ever added.
		return this.map == null ? null : this.map
				.get(new MethodKey(method));
	}

	@Override
	public final Iterator<BeanDescriptor> iterator() {
		return this.map != null ? this.map.values().iterator() : Collections.<BeanDescriptor>emptyList().iterator();
	}

}
