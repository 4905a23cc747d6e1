// Stand-in for the start-up of the New Relic monitoring agent, which is not served: the plugin's action records the options it was started with instead of starting an agent.
package unnamed;

import android.content.Context;

final class NewRelicTracker implements ContextAction {

    static final NewRelicTracker INSTANCE = new NewRelicTracker();

    private RequestOptions startedWith;

    private NewRelicTracker() {
    }

    @Override
    public void handleContext(Context context, RequestOptions options) {
        startedWith = options;
    }
}
