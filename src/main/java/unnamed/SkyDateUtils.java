package unnamed;

import com.solvito.util.DateUtils;

/**
 * Adds no members. All behaviour is inherited from DateUtils.
 */
public final class SkyDateUtils extends DateUtils {

}
