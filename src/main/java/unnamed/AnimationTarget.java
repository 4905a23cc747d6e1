package unnamed;

/**
 * Receives the completion of an animation.
 */
public interface AnimationTarget {

    /**
     * Triggered on completion of an animation initiated by this Animation Target.
     *
     * @param request the originating request to animate this target.
     * @param hints the callback passed along with the request.
     */
    void onCompleted(AnimationRequest request, AnimationCallback hints);

}
