/*
 * Presents a SearchTask as a SearchSession: ending retries the task, a timeout makes it wait, and
 * the id comes from the executor.
 */
package net.brasaro.android.api.executors;

/**
 * Adapts a search task as a session.
 */
public final class SessionAdapter implements SearchSession {

    private final SearchTask request;

    public SessionAdapter(SearchTask request) {
        this.request = request;
    }

    @Override
    public final void end() {
        request.retry();
    }

    @Override
    public final void setTimeout(long delay) {
        request.waitFor(delay);
    }

    @Override
    public final long getId() {
        // For the shown executors getDelay increments a counter, so each call gives a new id.
        return request.getExecutor().getDelay();
    }
}
