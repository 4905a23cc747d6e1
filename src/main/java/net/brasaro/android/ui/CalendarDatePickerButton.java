/*
 * A centred, auto-resizing calendar cell button that holds a FlexibleDateSkyscanner date and adds
 * custom drawable states for a selected date and an activated cell. Backgrounds can then style
 * those states through the state_selected_date and state_activated attributes. On API 11 and
 * later, activation uses the platform's own state; below that, it uses the custom one.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import com.solvito.android.ui.AutoResizeTextButton;

import net.brasaro.android.R;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

public class CalendarDatePickerButton extends AutoResizeTextButton {

    public CalendarDatePickerButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CalendarDatePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public CalendarDatePickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
    }

    private boolean selected;
    private boolean activated;

    private FlexibleDateSkyscanner date;


    private static final int[] SELECTED_DATE_STATE = {R.attr.state_selected_date};
    private static final int[] ACTIVATED_STATE = {R.attr.state_activated};

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;

        if ((!selected && !activated)) {
            drawableState = super.onCreateDrawableState(extraSpace);
        } else {
            // One extra slot is reserved for each custom state that will be merged, so when both
            // flags are set, extraSpace grows by 2 and the merges have room in the array.
            if (selected) extraSpace += 1;
            if (activated) extraSpace += 1;
            drawableState = super.onCreateDrawableState(extraSpace);
            if (selected) mergeDrawableStates(drawableState, SELECTED_DATE_STATE);
            if (activated) mergeDrawableStates(drawableState, ACTIVATED_STATE);
        }

        return drawableState;
    }

    /**
     * The drawable state is rebuilt only when the value changes.
     */
    public void setSelectedDate(boolean sel) {
        if (selected != sel) {
            selected = sel;

            refreshDrawableState();
        }
    }

    public final FlexibleDateSkyscanner getDate() {
        return date;
    }

    public void setDate(FlexibleDateSkyscanner date) {
        this.date = date;
    }

    /**
     * Redefine this method to handle Android < 3.0
     */
    @Override
    public void setActivated(boolean activated) {
        // The platform already supports activation here, so the field stays false and the custom
        // activated state is never merged on these versions.
        if (Build.VERSION.SDK_INT >= 11) {
            super.setActivated(activated);
            return;
        }

        if (this.activated != activated) {
            this.activated = activated;

            refreshDrawableState();
        }
    }
}
