package unnamed;

import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Runs a {@link Job} on an {@link AsyncTask}.
 */
public final class AsyncJobRunner<Input, Output> implements InputProcessor<Input, Output> {
    @Override
    public final void process(final Job<Input, Output> implementation, Input... input) {
        // onPrepare and onPostExecute run on the main thread, while doInBackground runs on a background thread.
        // Per AsyncTask rules, process must be called from the main thread.
        AsyncTask<Input, Void, Output> task = new AsyncTask<Input, Void, Output>() {
            @Override
            protected void onPreExecute() {
                implementation.onPrepare();
            }

            @Override
            protected Output doInBackground(Input... params) {
                return implementation.doInBackground();
            }

            @Override
            protected void onPostExecute(Output result) {
                implementation.onPostExecute(result);
            }
        };

        // Execution is routed through the New Relic instrumentation wrapper rather than
        // task.execute.
        AsyncTaskInstrumentation.execute(task, input);
    }
}
