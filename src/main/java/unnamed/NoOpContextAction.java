package unnamed;

import android.content.Context;

/**
 * The action of a plugin that needs nothing done at start-up.
 */
final class NoOpContextAction implements ContextAction {
    @Override
    public void handleContext(Context context, RequestOptions options) {
    }
}
