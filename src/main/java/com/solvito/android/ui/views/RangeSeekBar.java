package com.solvito.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.math.BigDecimal;

/**
 * Two-thumb seek bar for choosing a sub-range between fixed bounds. Thumb positions are stored
 * normalized in [0, 1] with normalizedMin <= normalizedMax, and are converted to T only when read.
 * After setUpSteps, positions snap to 25 evenly spaced steps.
 */
public class RangeSeekBar<T extends Number> extends ImageView
{
    private final T minNumber;
    private final T maxNumber;
    private final double minDouble;
    private final double maxDouble;
    private final NumberType numberType;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;
    private boolean isDragging;

    private int touchSlop;
    private int activePointerId = INVALID_POINTER_ID;

    /**
     * Marks that no pointer is tracked yet.
     */
    private static final int INVALID_POINTER_ID = 255;

    // Pointer action constants as defined by MotionEvent.
    private static final int ACTION_POINTER_UP = 0x6, ACTION_POINTER_INDEX_MASK = 0x0000ff00, ACTION_POINTER_INDEX_SHIFT = 8;

    private final RectF thumbRect = new RectF();
    private Step<T>[] steps;

    // when false, a thumb landing on the other thumb's step is moved one step further
    private boolean skipSnapping = false;

    private float touchX;

    private ThumbImages thumbImages;

    /**
     * Default color of a {@link RangeSeekBar} is #FF33B5E5. This means that the
     * active color is holo blue light.
     * 
     * @param absoluteMinValue
     *            The minimum value of the selectable range.
     * @param absoluteMaxValue
     *            The maximum value of the selectable range.
     * @param context
     * @throws IllegalArgumentException
     *             Will be thrown if min/max value type is not one of Long,
     *             Double, Integer, Float, Short, Byte or BigDecimal.
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context)
            throws IllegalArgumentException
    {
        super(context);
        this.minNumber = absoluteMinValue;
        this.maxNumber = absoluteMaxValue;
        // The bounds are also kept as doubles, so normalizing works the same way for every
        // supported Number type.
        this.minDouble = absoluteMinValue.doubleValue();
        this.maxDouble = absoluteMaxValue.doubleValue();
        // The type comes from the min value only. Unsupported types throw IllegalArgumentException
        // here.
        this.numberType = NumberType.fromNumber(absoluteMinValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Movement smaller than the system touch slop is not treated as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @SuppressWarnings("unchecked")
    public final RangeSeekBar<T> setUpSteps()
    {
        // Steps are computed with integer arithmetic, so only Integer bounds are accepted.
        if (this.numberType != NumberType.INTEGER)
        {
            throw new IllegalArgumentException("potions are only implemented for integers");
        }
        Integer nextStep = ((Integer) minNumber);
        // Integer division truncates. With min 0 and max 100, stepSize is 4, so the steps are 0,
        // 4, ..., 92, and the last step is set to 100.
        Integer stepSize = (((Integer) maxNumber) - ((Integer) minNumber)) / 24;
        this.steps = new Step[25];
        double nextPosition = 0;
        for (int i = 0; i < steps.length; i++)
        {
            if (i == steps.length - 1)
            {
                // The last position is set to exactly 1.0 rather than taken from the running sum,
                // so it equals the max thumb's normalized value.
                steps[i] = new Step<T>(maxNumber, 1.0);
            }
            else
            {
                steps[i] = new Step<T>(nextStep, nextPosition);
            }
            // Positions are i / 24: 0, 0.0417, 0.0833, and so on.
            nextPosition += (double) 1 / (steps.length - 1);
            nextStep = nextStep + stepSize;
        }
        return this;
    }

    public final RangeSeekBar<T> setThumbImages(ThumbImages thumbImages)
    {
        this.thumbImages = thumbImages;
        return this;
    }

    private synchronized ThumbImages getThumbImages()
    {
        if (this.thumbImages == null)
        {
            // Falls back to generated square thumbs when no images were set.
            this.thumbImages = ThumbImages.createDefault(getContext());
        }
        return this.thumbImages;
    }

    /**
     * if set, the listener will receive notifications OnRangeSeekBarChangeListener#onRangeSeekBarValuesChanged(Object,
     * Object) during dragging.
     * 
     * @return this
     */
    public final RangeSeekBar<T> enableNotifyWhileDragging()
    {
        this.notifyWhileDragging = true;
        return this;
    }

    /**
     * Get the selected minimum value as set by the user dragging the minimum thumb. The default is the value represented by the
     * normalized value 0.
     * 
     * @return the selected min value
     */
    public final T getSelectedMinValue()
    {
        return normalizedToValue(normalizedMin);
    }

    /**
     * Set the value of the minimum thumb. Will be clamped to min/max range.
     * @param value
     * @return this
     */
    public final RangeSeekBar<T> setSelectedMinValue(T value)
    {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0d == (maxDouble - minDouble))
        {
            setNormalizedMinValue(0);
        }
        else
        {
            setNormalizedMinValue(valueToNormalized(value));
        }
        return this;
    }

    /**
     * Get the selected maximum value as set by the user dragging the maximum thumb. The default is the value represented by the
     * normalized value 1.
     * 
     * @return the selected max value
     */
    public final T getSelectedMaxValue()
    {
        return normalizedToValue(normalizedMax);
    }

    /**
     * Set the value of the maximum thumb. Will be clamped to min/max range.
     * 
     * @return this
     */
    public final RangeSeekBar<T> setSelectedMaxValue(T value)
    {
        if (0d == (maxDouble - minDouble))
        {
            // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
            setNormalizedMaxValue(1d);
        }
        else
        {
            setNormalizedMaxValue(valueToNormalized(value));
        }
        return this;
    }

    /**
     * register an {@link OnRangeSeekBarChangeListener} to be notified for changes.
     * @param listener
     * @return this
     */
    public final RangeSeekBar<T> setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled bar does not consume touches.
        if (!isEnabled())
        {
            return false;
        }

        // ACTION_MASK strips the pointer index, so multi-touch actions match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // Switches tracking to the newest pointer.
                final int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                final int pointerIndex = event.findPointerIndex(activePointerId);
                touchX = event.getX(pointerIndex);

                // check if any thumb is touched

                final boolean minPressed = isInThumbRange(touchX, normalizedMin);
                final boolean maxPressed = isInThumbRange(touchX, normalizedMax);

                if (minPressed && maxPressed)
                {
                    // Thumbs overlap here, so the side of the view decides which one moves. In the
                    // right half the min thumb is taken, because only it can move left; in the
                    // left half the max thumb is taken, because only it can move right.
                    this.pressedThumb = (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
                }
                else if (minPressed)
                {
                    this.pressedThumb = Thumb.MIN;
                }
                else if (maxPressed)
                {
                    this.pressedThumb = Thumb.MAX;
                }
                else
                {
                    this.pressedThumb = null;
                }

                // Only handle thumb presses.
                if (pressedThumb == null)
                {
                    // Touches away from both thumbs get ImageView's default handling.
                    return super.onTouchEvent(event);
                }

                setPressed(true);
                invalidate();
                isDragging = true;
                trackTouchEvent(event);
                // Keeps parents such as scroll views from taking over the gesture.
                attemptClaimDrag();

                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null)
                {
                    if (isDragging)
                    {
                        trackTouchEvent(event);
                    }
                    else
                    {
                        // Scroll to follow the motion event
                        final int pointerIndex2 = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex2);

                        // Dragging starts only once the finger has moved more than the touch slop
                        // from the down point.
                        if (Math.abs(x - touchX) > touchSlop)
                        {
                            setPressed(true);
                            invalidate();
                            isDragging = true;
                            trackTouchEvent(event);
                            attemptClaimDrag();
                        }
                    }
                    // Fires on every move while a thumb is held, even before dragging starts.
                    if (notifyWhileDragging && listener != null)
                    {
                        listener.onRangeSeekBarValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging)
                {
                    trackTouchEvent(event);
                    isDragging = false;
                    setPressed(false);
                }
                else
                {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    isDragging = true;
                    trackTouchEvent(event);
                    isDragging = false;
                }

                // ensure that pressedThumb is null in any case, because otherwise we will not be able to check if a
                // thumb is pressed the next time.
                pressedThumb = null;
                invalidate();
                // The final values are reported on every up, even when nothing moved.
                if (listener != null)
                {
                    listener.onRangeSeekBarValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the thumb positions as last tracked and does not notify the
                // listener.
                if (isDragging)
                {
                    isDragging = false;
                    setPressed(false);
                }
                invalidate();
                break;
            case ACTION_POINTER_UP:
                // Extracts the lifted pointer's index from the action bits.
                final int index = (event.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(index);
                if (pointerId == activePointerId)
                {
                    // If the tracked pointer lifts, tracking moves to one of the remaining
                    // pointers (index 0 or 1).
                    final int newIndex = index == 0 ? 1 : 0;
                    touchX = event.getX(newIndex);
                    activePointerId = event.getPointerId(newIndex);
                }
                invalidate();
                break;
        }
        return true;
    }

    private void trackTouchEvent(MotionEvent event)
    {
        final float x = event.getX(event.findPointerIndex(activePointerId));
        // Only the pressed thumb moves; with no thumb pressed the event is ignored.
        if (Thumb.MIN.equals(pressedThumb))
        {
            setNormalizedMinValue(screenXToNormalized(x));
        }
        else if (Thumb.MAX.equals(pressedThumb))
        {
            setNormalizedMaxValue(screenXToNormalized(x));
        }
    }

    private void attemptClaimDrag()
    {
        if (getParent() != null)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Try for a width based on our minimum
        int minw = 200;
        int w;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            // Without a width constraint the bar asks for 200 px.
            w = minw;
        }
        else
        // Be whatever they (we) said we (they) should be
        {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Determine the height of this seek bar by looking at the heights of the thumbs
        int h = getThumbImages().thumbHeight;
        
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            // No idea what height to be. Pick the min height
        }
        else
        // Use the height we were told to use
        {
            // The height is at most the thumb height; padding is added on top of it.
            h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(w, h + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        getThumbImages();
        // The track is a band trackThickness high, centred vertically and inset by thumbMargin, so
        // thumbs at 0 and 1 stay inside the view.
        thumbRect.set(getPaddingLeft() + thumbImages.thumbMargin, (getHeight() - thumbImages.trackThickness) * 0.5f, getWidth() - thumbImages.thumbMargin - getPaddingRight(),
                (getHeight() + thumbImages.trackThickness) * 0.5f);
        paint.setColor(thumbImages.inactiveColor);
        canvas.drawRect(thumbRect, paint);

        // The same rect is reused for the active segment between the two thumbs.
        thumbRect.left = normalizedToScreenX(normalizedMin);
        thumbRect.right = normalizedToScreenX(normalizedMax);
        paint.setColor(thumbImages.activeColor);
        canvas.drawRect(thumbRect, paint);

        // draw min and max thumbs
        drawThumb(thumbRect.left, Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(thumbRect.right, Thumb.MAX.equals(pressedThumb), canvas);
    }

    /**
     * Overridden to save instance state when device orientation changes. This method is called automatically if you assign an id
     * to the RangeSeekBar widget using the {@link #setId(int)} method. Other members of this class than the normalized min and max
     * values don't need to be saved.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        final Bundle bundle = new Bundle();
        // Only the normalized positions are saved; steps, listener and images come from the code
        // that builds the view.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    /**
     * Overridden to restore instance state when device orientation changes. This method is called automatically if you assign an id
     * to the RangeSeekBar widget using the {@link #setId(int)} method.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable parcel)
    {
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        // Restored values are assigned directly, without clamping, redraw or listener
        // notification.
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    private void drawThumb(float screenCoord, boolean pressed,
            Canvas canvas)
    {
        // The bitmap is centred on the thumb's x and vertically in the view.
        canvas.drawBitmap(pressed ? thumbImages.pressedThumb : thumbImages.normalThumb,
                screenCoord - thumbImages.thumbHalfWidth,
                0.5f * getHeight() - thumbImages.thumbHalfHeight, paint);
    }

    private boolean isInThumbRange(float touchX,
            double normalizedThumbValue)
    {
        // The hit area reaches half the thumb width plus the left padding on each side of the
        // thumb centre.
        return Math.abs(touchX - normalizedToScreenX(normalizedThumbValue)) <= (getThumbImages().thumbHalfWidth + getPaddingLeft());
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1.
     * The View will get invalidated when calling this method.
     * 
     * @param value
     *            The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value)
    {
        // Limited by normalizedMax, then clamped to [0, 1]. Example: value 0.8 with normalizedMax
        // 0.6 gives 0.6.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, this.normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1.
     * The View will get invalidated when calling this method.
     * 
     * @param value
     *            The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value)
    {
        // Limited by normalizedMin, then clamped to [0, 1]. Example: value 0.2 with normalizedMin
        // 0.4 gives 0.4.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, this.normalizedMin)));
        invalidate();
    }

    // Convert the given normalized value to a value between min and max.
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized)
    {
        if (steps != null)
        {
            for (int i = 0; i < steps.length; i++)
            {
                Step<T> step = steps[i];
                // Exact comparison, because with steps the normalized values are copied from step
                // positions. Any other value falls back to minNumber.
                if (step.position == normalized)
                {
                    return step.value;
                }
            }
            return minNumber;
        }
        else
        {
            // Linear interpolation, narrowed by numberType. Example: bounds 0 and 10, normalized
            // 0.55 gives 5.5, which becomes Integer 5.
            return (T) numberType.toNumber(minDouble + normalized * (maxDouble - minDouble));
        }
    }

    // Convert the given value to a normalized double between 0 and 1.
    private double valueToNormalized(T value)
    {
        if (0 == (maxDouble - minDouble))
        {
            // prevent division by zero, simply return 0.
            return 0;
        }
        if (steps != null)
        {
            // Steps exist only for Integer bounds, so the value is an Integer here.
            Integer valueInt = (Integer) value;

            // Picks the nearer of the two steps around the value, and a tie goes to the lower
            // step. With steps 0, 4, 8, value 6 maps to 4's position and value 7 to 8's. Values at
            // or above the last step map to 1.
            for (int i = 1; i < steps.length; i++)
            {
                Step<T> step = steps[i];
                if (valueInt < (Integer) step.value)
                {
                    if (Math.abs(valueInt - (Integer) step.value) < Math.abs(valueInt - (Integer) steps[i - 1].value))
                    {
                        return step.position;
                    }
                    else
                    {
                        return steps[i - 1].position;
                    }
                }
            }
            return 1;
        }
        else
        {
            // Example: 25 within 0..100 gives 0.25. The result is not clamped here; the setters
            // clamp it.
            return (value.doubleValue() - minDouble) / (maxDouble - minDouble);
        }
    }

    // Converts a normalized double between 0 and 1 to a screen x.
    private float normalizedToScreenX(double normalized)
    {
        getThumbImages();
        // Maps 0..1 onto the track, thumbMargin in from each padded edge. Example: width 300, no
        // padding, margin 20 gives 0 → 20, 0.5 → 150 and 1 → 280.
        return (float) (getPaddingLeft() + thumbImages.thumbMargin + (getWidth() - (getPaddingLeft() + getPaddingRight())
                - (2 * thumbImages.thumbMargin)) * normalized);
    }

    // Converts a screen x to a normalized value between 0 and 1.
    private double screenXToNormalized(float screenX)
    {
        getThumbImages();
        int width = getWidth() - (getPaddingLeft() + getPaddingRight());
        // A view too narrow for a track returns 0 instead of dividing by zero or by a negative
        // width.
        if (width <= 2 * thumbImages.thumbMargin)
        {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        else
        {
            double result = (screenX - getPaddingLeft() - thumbImages.thumbMargin)
                    / (width - (2 * thumbImages.thumbMargin));
            // Stops a thumb dragged past the other one at the other one's position. A switch on a
            // null enum throws NullPointerException, so this needs a pressed thumb;
            // trackTouchEvent only gets here with one.
            switch (pressedThumb)
            {
                case MAX:
                    result = Math.max(normalizedMin, result);
                    break;
                case MIN:
                    result = Math.min(normalizedMax, result);
                    break;
            }

            if (steps != null)
            {
                // These defaults bracket a result at or past the last step position with the last
                // two steps.
                int lowerIndex = steps.length - 2;
                int higherIndex = steps.length-1;
                for (int i = 1; i < steps.length; i++)
                {
                    Step<T> step = steps[i];
                    // The first step strictly beyond the result becomes the upper bracket, and the
                    // step before it the lower one.
                    if (step.position > result)
                    {
                        higherIndex = i;
                        lowerIndex = i - 1;
                        break;
                    }
                }
                // Results now equal the position of the closest step in the range
                if (Math.abs(steps[higherIndex].position - result) < Math.abs(result - steps[lowerIndex].position))
                {
                    // The higher step is strictly closer; ties go to the lower step.
                    result = steps[higherIndex].position;
                    // Unless skipSnapping is set, a thumb landing on the other thumb's step is
                    // pushed one more step away, the max thumb upward and the min thumb downward,
                    // so the two thumbs do not share a step.
                    if (!this.skipSnapping)
                    {
                        switch (pressedThumb)
                        {
                            case MAX:
                                if (normalizedMin == result)
                                {
                                    result = steps[higherIndex + 1].position;
                                }
                                break;
                            case MIN:
                                if (normalizedMax == result)
                                {
                                    // When higherIndex is 1, the min thumb falls back to step 0.
                                    result = steps[higherIndex <= 1 ? 0 : higherIndex - 1].position;
                                }
                                break;
                        }
                    }
                }
                else
                {
                    result = steps[lowerIndex].position;
                    if (!this.skipSnapping)
                    {
                        switch (pressedThumb)
                        {
                            case MAX:

                                if (normalizedMin == result)
                                {
                                    result = steps[higherIndex].position;
                                }
                                break;
                            case MIN:
                                if (normalizedMax == result)
                                {
                                    // At step 0 the min thumb stays at step 0.
                                    result = steps[lowerIndex == 0 ? 0 : lowerIndex - 1].position;
                                }
                                break;
                        }
                    }
                }
            }
            // Final clamp to [0, 1].
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Thumb constants (min and max).
     */
    private static enum Thumb
    {
        MIN, MAX
    };

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     * 
     */
    private enum NumberType
    {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType fromNumber(E value)
                throws IllegalArgumentException
        {
            if (value instanceof Long)
            {
                return LONG;
            }
            if (value instanceof Double)
            {
                return DOUBLE;
            }
            if (value instanceof Integer)
            {
                return INTEGER;
            }
            if (value instanceof Float)
            {
                return FLOAT;
            }
            if (value instanceof Short)
            {
                return SHORT;
            }
            if (value instanceof Byte)
            {
                return BYTE;
            }
            if (value instanceof BigDecimal)
            {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '"
                    + value.getClass().getName() + "' is not supported");
        }

        public final Number toNumber(double value)
        {
            switch (this)
            {
                case LONG:
                    // The casts truncate toward zero for the integral types.
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    // The double is narrowed to float precision.
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    // new BigDecimal(double) keeps the exact binary value, e.g. 0.1 becomes
                    // 0.1000000000000000055511151231257827...
                    return new BigDecimal(value);
            }
            // A switch over an enum with no default is not exhaustive to Java, so a statement is
            // needed after it.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }

    /**
     * Listener used for notifying the user of range value changes.
     * 
     */
    public static interface OnRangeSeekBarChangeListener<T>
    {
        /**
         * Called whenever the user has changed the min or max range value.
         * 
         * @param minValue The new minimum range value
         * @param maxValue The new maximum range value
         */
        void onRangeSeekBarValuesChanged(T minValue, T maxValue);
    }

    /**
     * Snap point: the value T shown at a given normalized position.
     */
    private static final class Step<T extends Number>
    {
        final T value;
        final double position;

        @SuppressWarnings("unchecked")
        Step(Number value, double position)
        {
            this.value = (T) value;
            this.position = position;
        }
    }
}
