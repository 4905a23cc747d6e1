// Stand-in for the android-wheel library (wheel change listener), which is not served.
package kankan.wheel.widget;

public interface a {

    /** The wheel's current item changed. */
    void a(WheelView wheel);
}
