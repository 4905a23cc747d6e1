/*
 * Declares forward and inverse interpolation between two doubles at an alpha.
 */
package unnamed;

public interface DoubleEvaluator {
    double interpolate(double smoothedAlpha, double fromValue, double toValue);
    double interpolateInverse(double smoothedAlpha, double fromFreq, double toFreq);
}
