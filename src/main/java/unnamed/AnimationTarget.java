package unnamed;

/**
 * Something that animates towards an AnimationRequest.
 */
public interface AnimationTarget {

    /**
     * Starts animating this target towards the request; the callback hears how it goes.
     *
     * @param request the originating request to animate this target.
     * @param hints the callback passed along with the request.
     */
    void start(AnimationRequest request, AnimationCallback hints);

}
