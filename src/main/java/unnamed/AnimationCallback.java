package unnamed;

/**
 * Hears how an animation started by an AnimationTarget progresses.
 */
public interface AnimationCallback {
    void onAnimationStart(ObservableAnimator animator);

    void onAnimationEnd(ObservableAnimator animator);

    void onAnimationCancel(ObservableAnimator animator);

    void onAnimationRepeat(ObservableAnimator animator);
}
