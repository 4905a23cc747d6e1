/*
 * Runs a job's background work on one worker thread, then sends the result back through a Handler
 * made on the calling thread, where the job's post-execute step runs. The executor has a single
 * thread, so jobs given to the same runner run one after another in the order they were submitted.
 */
package unnamed;

import android.os.Handler;

import com.solvito.util.Tasks.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundTaskRunner implements InputProcessor<Void, Void> {

    /**
     * One worker for the life of the runner, so a long doInBackground delays every later job sent
     * to this runner.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void process(final Job job, Void... inputMonitorArray) {
        final Void[] args = inputMonitorArray;
        // Built here, on the caller's thread, so it binds to that thread's Looper; calling process
        // from a thread without a Looper makes this constructor throw.
        final Handler handler = new Handler();

        executor.execute(new Task() {

            private final Job jobRef = job;
            private final Void[] values = args;
            private final Handler handlerRef = handler;

            @Override
            protected final Object process() {
                // execute in background
                return (Void) jobRef.doInBackground();
            }

            @Override
            protected final void onResult(Object result) {
                // callback when complete
                final Void res = (Void) result;
                // Posting, rather than calling directly, moves onPostExecute off the worker thread
                // and onto the Handler's thread.
                handlerRef.post(new Runnable() {

                    private final Void value = res;

                    @Override
                    public void run() {
                        // run onPostExecute on the thread that created the handler
                        jobRef.onPostExecute(value);
                    }
                });
            }
        });
    }
}
