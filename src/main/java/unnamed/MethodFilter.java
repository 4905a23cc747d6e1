/*
 * A single-method predicate that decides whether a given reflected Method is accepted.
 */
package unnamed;

import java.lang.reflect.Method;

public interface MethodFilter {
	
	public boolean accept(Method method);
}
