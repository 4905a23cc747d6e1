package unnamed;

/**
 * Where an animated image should end up: its translation and scale, fully opaque, reached over
 * the given number of milliseconds.
 */
public final class AnimationRequest {
    private final float translationX;
    private final float translationY;
    private final float scaleX;
    private final float scaleY;
    private final int duration;

    public AnimationRequest(float translationX, float translationY, float scaleX, float scaleY, int duration) {
        this.translationX = translationX;
        this.translationY = translationY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.duration = duration;
    }

    public float getAlpha() {
        return 1.0f;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getDuration() {
        return duration;
    }
}
