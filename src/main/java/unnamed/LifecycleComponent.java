package unnamed;

/**
 * A listener that runs while its screen is started: start() when the activity starts and stop()
 * when it stops. (The base activity forwards onStart as onPause and onStop as onDestroy.)
 */
public abstract class LifecycleComponent extends EmptyActivityCallbacks {

    public abstract void start();

    public abstract void stop();

    @Override
    public void onPause() {
        start();
    }

    @Override
    public void onDestroy() {
        stop();
    }
}
