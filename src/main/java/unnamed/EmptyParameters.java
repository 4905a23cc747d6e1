/*
 * Shares one CaseInsensitiveMap wrapping an immutable empty map as a constant.
 */
package unnamed;

import java.util.Collections;

public final class EmptyParameters {

    public static final CaseInsensitiveMap EMPTY = new CaseInsensitiveMap(Collections.<String, String>emptyMap());
}
