package unnamed;

/**
 * An AnimationCallback that ignores every call; subclasses override the ones they need.
 */
public class AnimatorCallback implements AnimationCallback {
    @Override
    public void onAnimationStart(ObservableAnimator animator) {
    }

    @Override
    public void onAnimationEnd(ObservableAnimator animator) {
    }

    @Override
    public void onAnimationCancel(ObservableAnimator animator) {
    }

    @Override
    public void onAnimationRepeat(ObservableAnimator animator) {
    }
}
