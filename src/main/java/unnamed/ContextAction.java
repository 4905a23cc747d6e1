/*
 * Callback that receives an Android Context together with request options.
 */
package unnamed;

import android.content.Context;

public interface ContextAction {
    void handleContext(Context context, RequestOptions options);
}
