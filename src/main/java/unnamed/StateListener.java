/*
 * Callbacks for the start, success and failure of an operation, each passed an ActivityListener.
 */
package unnamed;

public interface StateListener {
    void onStart(ActivityListener live);
    void onComplete(ActivityListener live);
    void onFail(ActivityListener live);
}
