/*
 * Turns fling gestures into left or right swipe callbacks. A fling is rejected when either event
 * is missing, the vertical gap between the two events exceeds 250, the horizontal speed is under
 * 250, or the horizontal distance is under 100. Otherwise the sign of velocityX picks onSwipeRight
 * or onSwipeLeft, and that callback's answer is returned.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvito.util.Logger;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    //region Fields

    private static final String logTag = Logger.buildTag("travelapp", SwipeGestureListener.class);

    private final SwipeCallback callback;

    //endregion

    //region Initialisation

    public SwipeGestureListener(SwipeCallback callback) {
        this.callback = callback;
    }

    //endregion

    //region Gesture Detection

    private static final int X_VELOCITY_THRESHOLD = 250;
    private static final int X_DISTANCE_THRESHOLD = 100;
    private static final int Y_POSITION_THRESHOLD = 250;

    public interface SwipeCallback {
        /**
         * @return whether the swipe was handled
         */
        public boolean onSwipeRight();

        /**
         * @return whether the swipe was handled
         */
        public boolean onSwipeLeft();
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        boolean result = false;
        boolean reject = false;
        // The cast truncates, so a speed of 249.9 becomes 249 and fails the 250 threshold.
        int xVel = (int) Math.abs(velocityX);

        // Reject missing motion events
        if (event1 == null || event2 == null) {
            reject = true;
        }



        // Reject based on vertical position origin
        else if (event1 != null && event2 != null && Math.abs(event1.getY() - event2.getY()) > Y_POSITION_THRESHOLD) {
            reject = true;
        }

        // Reject based on horizontal velocity
        else {
            if (xVel < X_VELOCITY_THRESHOLD) {
                String.format("failed - velocityX=%d, required=%d", xVel, X_VELOCITY_THRESHOLD);
                reject = true;
            } else {
                String.format("passed - velocityX=%d, required=%d", xVel, X_VELOCITY_THRESHOLD);
                reject = false;
            }

            if (!reject) {
                // The difference is cast to int before taking the absolute value; a move from x=50
                // to x=130 gives 80, under 100, so it is rejected even at high speed.
                int distance = Math.abs((int)(event2.getX() - event1.getX()));
                if (distance < X_DISTANCE_THRESHOLD) {
                    String.format("failed - distance=%d, required=%d", distance, X_DISTANCE_THRESHOLD);
                    reject = true;
                } else {
                    String.format("passed - distance=%d, required=%d", distance, X_DISTANCE_THRESHOLD);
                    reject = false;
                }
            }

            // If not rejected, pass on as event
            if (!reject) {
                // Direction comes from the velocity's sign, not from the positions; a velocityX of
                // 0 never reaches here because it fails the speed check.
                boolean right = velocityX>0;
                if (right) {
                    result = callback.onSwipeRight();
                } else {
                    result = callback.onSwipeLeft();
                }
            }
        }

        // Stays false for every rejected fling, so the fling is reported as not handled.
        return result;
    }

    //endregion

}
