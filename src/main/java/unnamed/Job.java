package unnamed;

/**
 * AsyncJobRunner calls onPrepare first, then doInBackground, then onPostExecute with its result.
 */
public interface Job<Input, Output> {
    void onPrepare();

    void onPostExecute(Output result);

    Output doInBackground();
}
