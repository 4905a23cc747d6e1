/*
 * Blends a start and an end value of one type for a fraction.
 */
package unnamed;

public interface TypeEvaluator<T> {
    public T interpolate(float fraction, T startValue, T endValue);
}
