package unnamed;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.codehaus.jackson.map.introspect.AnnotatedMethod;
import org.codehaus.jackson.map.introspect.MemberKey;

/**
 * Descriptors are keyed by MemberKey, so adding one whose key matches an existing entry replaces
 * it but keeps its original iteration slot.
 */
public final class MethodMap implements Iterable<AnnotatedMethod> {
	LinkedHashMap<MemberKey, AnnotatedMethod> map;

	public final void add(AnnotatedMethod property) {
		// The map is created on the first add, so a map that was never filled costs nothing.
		if (this.map == null)
			this.map = new LinkedHashMap<MemberKey, AnnotatedMethod>();
		this.map.put(new MemberKey(property.getAnnotated()), property);
	}

	public final AnnotatedMethod get(Method method) {
		// Returns null if nothing was ever added.
		return this.map == null ? null : this.map
				.get(new MemberKey(method));
	}

	@Override
	public final Iterator<AnnotatedMethod> iterator() {
		return this.map != null ? this.map.values().iterator() : Collections.<AnnotatedMethod>emptyList().iterator();
	}

}
