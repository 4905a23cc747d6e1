package unnamed;

/**
 * Each lifecycle callback receives the ActivityListener it concerns.
 */
public interface StateListener {
    void onStart(ActivityListener live);
    void onComplete(ActivityListener live);
    void onFail(ActivityListener live);

    // The names activities register and remove listeners under.
    default void add(ActivityListener live) { onComplete(live); }
    default void addListener(ActivityListener live) { onComplete(live); }
    default void addComponent(ActivityListener live) { onComplete(live); }
    default void register(ActivityListener live) { onComplete(live); }
    /** The listener that sets up the screen's content view. */
    default void setContentComponent(ActivityListener live) { onComplete(live); }
    default void setView(ActivityListener live) { onComplete(live); }
    default void remove(ActivityListener live) { onFail(live); }
}
