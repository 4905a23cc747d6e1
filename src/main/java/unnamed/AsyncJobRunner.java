package unnamed;

import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Runs a {@link Job} on an {@link AsyncTask}.
 */
public final class AsyncJobRunner<Input, Output> implements InputProcessor<Input, Output> {
    @Override
    public final void process(final Job<Input, Output> implementation, Input... input) {
        // prepare and deliver run on the main thread, while produce runs on a background thread.
        // Per AsyncTask rules, process must be called from the main thread.
        AsyncTask<Input, Void, Output> task = new AsyncTask<Input, Void, Output>() {
            @Override
            protected void onPreExecute() {
                implementation.prepare();
            }

            @Override
            protected Output doInBackground(Input... params) {
                return implementation.produce();
            }

            @Override
            protected void onPostExecute(Output result) {
                implementation.deliver(result);
            }
        };

        // Execution is routed through the New Relic instrumentation wrapper rather than
        // task.execute.
        AsyncTaskInstrumentation.execute(task, input);
    }
}
