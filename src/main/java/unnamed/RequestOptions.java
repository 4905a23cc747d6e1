/*
 * Carries an enabled flag, a parameter map and a context action in final fields. It is built only
 * through factories that replace null parameters with a new empty map and a null action with a
 * shared no-op.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class RequestOptions {

    /**
     * Shared by every instance that is created without an action.
     */
    static final ContextAction DEFAULT_STORE = new NoOpContextAction();

    public final boolean enabled;

    /**
     * The reference is final but the map stays mutable, and it is the caller's own map whenever a
     * non-null one was passed.
     */
    public final Map<String, String> params;

    public final ContextAction store;


    public static RequestOptions createDefault() {
        return create(true, null, null);
    }

    public static RequestOptions create(boolean enabled, Map<String, String> params, ContextAction store) {
        params = (params == null) ? new HashMap<String, String>() : params;
        store = (store == null) ? DEFAULT_STORE : store;
        return new RequestOptions(enabled, params, store);
    }

    private RequestOptions(boolean enabled, Map<String, String> params, ContextAction store) {
        this.enabled = enabled;
        this.params = params;
        this.store = store;
    }
}
