/*
 * Adds no members of its own and inherits all of StringUtils unchanged.
 */
package unnamed;

import com.solvito.util.StringUtils;

public final class DefaultUtilAdapter extends StringUtils {
}
