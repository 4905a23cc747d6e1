/*
 * Builds a short debugging label: the text "null" for null, otherwise a class name, an opening
 * brace and the identity hash in hex.
 */
package unnamed;

/**
 * Appends the simple class name and identity hash code of an object.
 */
public final class ObjectFormatter {

    public static void appendObjectDescription(Object pojo, StringBuilder sb) {
        if (pojo == null) {
            sb.append("null");
        } else {
            String className = pojo.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the last segment of the binary name
            // is used instead; for example "a.b.Outer$1" becomes "Outer$1".
            if (className != null && className.length() > 0) {
                sb.append(className);
            } else {
                className = pojo.getClass().getName();
                int lastDot = className.lastIndexOf('.');
                if (lastDot > 0) {
                    className = className.substring(lastDot + 1);
                }

                sb.append(className);
            }

            sb.append('{');
            sb.append(Integer.toHexString(System.identityHashCode(pojo)));
        }
    }
}
