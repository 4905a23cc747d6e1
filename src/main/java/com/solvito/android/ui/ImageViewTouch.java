/*
 * Adds pinch zoom, double-tap zoom, drag panning and fling panning to the image view base class.
 * Each touch event goes to the scale detector first, and to the gesture detector only when no
 * pinch is in progress, so pinching and panning never act on the same event. The scale field is
 * the zoom level that this class tracks: pinch steps and double taps write it directly, while zoom
 * callbacks update it only outside a pinch. Any zoom that ends below the minimum, whether on
 * finger lift or when a zoom completes, springs back to the minimum.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {

    protected boolean doubleTapEnabled = true;
    protected boolean scaleEnabled = true;
    protected float scale;
    /**
     * A value of 1 means the next double tap zooms in; a value of -1 means it zooms back out to 1.
     */
    protected int zoomDirection;

    protected ScaleGestureDetector scaleDetector;

    private float maxZoomScale = 4f;
    private float panThreshold;

    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private GestureDetector.OnGestureListener gestureListener;

    private DoubleTapListener doubleTapListener;

    private int touchSlop;
    private GestureDetector gestureDetector;
    private boolean scrollEnabled = true;

    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void init() {
        super.init();

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureListener = new GestureListener();
        scaleListener = new ScaleListener();

        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);

        scale = 1f;
        // Starting at 1 makes the first double tap zoom in.
        zoomDirection = 1;
    }

    @Override
    protected final float getMaxZoomScaleFactor() {
        return maxZoomScale;
    }

    public void setMaxZoomScaleFactor(float zoom) {
        maxZoomScale = zoom;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setDoubleTapEnabled(boolean val) {
        doubleTapEnabled = val;
    }

    public void setScaleEnabled(boolean val) {
        scaleEnabled = val;
    }

    public void setScrollEnabled(boolean val) {
        scrollEnabled = val;
    }

    @Override
    protected final void onImageChanged(Drawable bitmap) {
        super.onImageChanged(bitmap);
        final float[] values = new float[9];
        baseMatrix.getValues(values);
        // scale starts from the x scale of the base matrix, which is the fit for the new image.
        scale = values[Matrix.MSCALE_X];
    }

    @Override
    protected final void applyImage(Drawable bitmap, boolean resetSupp, Matrix suppMatrix, float maxZoom) {
        super.applyImage(bitmap, resetSupp, suppMatrix, maxZoom);

        panThreshold = getMaxZoom() / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first so that isInProgress is current when deciding
        // whether the gesture detector may see the event.
        scaleDetector.onTouchEvent(event);

        // use this for all the positional information we could need.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP: {

                // test for minimum zoom
                if (getScale() < getMinZoom()) {
                    zoomToScale(getMinZoom());
                }

                break;
            }
        }
        // Always returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    protected final void onZoom(float newScale) {
        super.onZoom(newScale);

        // During a pinch, ScaleListener writes scale itself, so the zoom callbacks leave it alone
        // until the pinch ends.
        if (!scaleDetector.isInProgress()) {
            scale = newScale;
        }
    }

    @Override
    protected final void onZoomComplete(float newScale) {
        super.onZoomComplete(newScale);

        if (!scaleDetector.isInProgress()) {
            scale = newScale;
        }

        if (newScale < getMinZoom()) {
            zoomToScale(getMinZoom());
        }
    }

    // alternates between zooming in to the given scale and back out to 1
    protected final float nextDoubleTapScale(float scale) {
        // The first call returns the given scale and flips zoomDirection to -1; the next call
        // returns 1 and flips it back, so the calls alternate.
        if (zoomDirection == 1) {
            zoomDirection = -1;
        }
        else {
            zoomDirection = 1;
            scale = 1;
        }
        return scale;
    }

    public interface DoubleTapListener {
    }

    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ImageViewTouch view;

        public ScaleListener() {
            super();
            view = ImageViewTouch.this;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            detector.getCurrentSpan();
            detector.getPreviousSpan();
            float factor = detector.getScaleFactor();

            // For example, a tracked scale of 2 and a pinch factor of 1.1 give 2.2, before
            // clamping.
            float zoomFactor = view.scale * factor;

            if (view.scaleEnabled) {
                // The lower bound sits 0.1 below the minimum, which lets a pinch overshoot
                // slightly; the ACTION_UP check in onTouchEvent then zooms back to the minimum.
                float zoomToScale = Math.min(getMaxZoom(), Math.max(zoomFactor, getMinZoom() - 0.1f));
                zoomTo(zoomToScale, detector.getFocusX(), detector.getFocusY());
                view.scale = Math.min(getMaxZoom(), Math.max(zoomToScale, getMinZoom() - 1));
                // Any pinch resets the double-tap toggle, so the next double tap zooms in.
                view.zoomDirection = 1;
                view.invalidate();
                // Returning true makes the detector measure the next factor from this event
                // instead of from the start of the pinch.
                return true;
            }
            return false;
        }

    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private ImageViewTouch view;

        public GestureListener() {
            super();
            view = ImageViewTouch.this;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            String msg = "onDoubleTap. double tap enabled? " + view.doubleTapEnabled;
            if (view.doubleTapEnabled) {
                view.getScale();

                // With zoomDirection at 1 this targets the max zoom; the following double tap
                // targets 1.
                float newScale = nextDoubleTapScale(getMaxZoom());
                // The target is clamped to the range from the min zoom to the max zoom, so a max
                // below the min still yields the min.
                final float targetZoom = Math.min(getMaxZoom(), Math.max(newScale, getMinZoom()));
                view.scale = targetZoom;

                view.animateZoomTo(targetZoom,
                        e.getX(),
                        e.getY(),
                        200.0f);

                view.invalidate();
            }

            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (view.isLongClickable()) {
                // A long press that happens during a pinch is ignored.
                if (!view.scaleDetector.isInProgress()) {
                    view.setPressed(true);
                    view.performLongClick();
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return view.handleScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return view.handleFling(e1, e2, velocityX, velocityY);
        }
    }

    public final boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean consumed = false;

        if (scrollEnabled) {
            if (e1 != null) {
                if (e2 != null) {
                    if (e1.getPointerCount() <= 1) {
                        if (e2.getPointerCount() <= 1) {
                            if (!scaleDetector.isInProgress()) {
                                // Panning happens only when the scale differs from exactly 1.0.
                                // The distances are negated because GestureDetector reports the
                                // previous position minus the current one, so the image moves with
                                // the finger.
                                if (getScale() != 1.0f) {
                                    String msg = "onScroll: " + distanceX + ", " + distanceY;
                                    panBy(-distanceX, -distanceY);
                                    invalidate();
                                    consumed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return consumed;
    }

    public final boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean consumed = false;

        if (scrollEnabled) {
            if (e1 != null && e1.getPointerCount() <= 1) {
                if (e2.getPointerCount() <= 1) {
                    if (!scaleDetector.isInProgress()) {
                        float diffX = e2.getX() - e1.getX();
                        float diffY = e2.getY() - e1.getY();

                        // A fling counts only when either velocity axis is above 800. The image
                        // then pans, animated, by half the total drag; for example, a 300 px drag
                        // to the right pans 150 px.
                        if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
                            panByAnimated(diffX / 2, diffY / 2);
                            invalidate();
                            consumed = true;
                        }
                    }
                }
            }
        }

        return consumed;
    }
}
