/*
 * A control for one item of a multi-booking journey, made of a web-booking button and a
 * "completed" checkbox, both reporting to an OnBookingActionListener together with the bound
 * ItineraryBookingItem. The checkbox state is carried across instance-state saving in SavedState.
 * setParams binds the item, listener and id; clicks reach the listener only after that call.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import net.brasaro.android.R;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;

public class MultipleBookingsOption extends LinearLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout webBookingButton;
    private CheckBox completedCheckBox;
    private ItineraryBookingItem bookingItem;
    private OnBookingActionListener listener;

    public MultipleBookingsOption(Context context, AttributeSet attrs) {
        super(context, attrs);

        addView(LayoutInflater.from(context)
                        .inflate(R.layout.multibooking_option_selector, null, false),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );

        webBookingButton = (LinearLayout) findViewById(R.id.multiple_bookings_option_web_booking_button);
        // The checkbox is found by its tag rather than by an id.
        completedCheckBox = (CheckBox) findViewWithTag("completedCheckbox");
    }

    public void setParams(
            final ItineraryBookingItem bookingItem,
            OnBookingActionListener listener,
            boolean completed,
            int id) {
        // Android saves and restores a view's state only when it has an id, so this id is what
        // lets onSaveInstanceState and onRestoreInstanceState run; each instance needs a distinct
        // id to get back its own state.
        this.setId(id);

        this.listener = listener;
        this.bookingItem = bookingItem;

        webBookingButton.setOnClickListener(this);

        // On the first call no change listener is registered yet, so setting the initial value is
        // not reported as a change.
        completedCheckBox.setChecked(completed);

        completedCheckBox.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View view) {
        // Without a listener, clicks are ignored.
        if (view == webBookingButton && listener != null) {
            listener.onWebBookingClicked(this.bookingItem);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == completedCheckBox && listener != null) {
            // b is the checkbox's new checked state.
            listener.onCompletedChanged(this.bookingItem, b);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();

        // The superclass state is wrapped so that the framework's own view state is kept alongside
        // the checkbox flag.
        SavedState ss = new SavedState(superState);

        ss.completed = completedCheckBox.isChecked();

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Setting the flag after restoring the superclass state also notifies the listener, when
        // one is registered and the value changes.
        completedCheckBox.setChecked(ss.completed);

    }

    /**
     * Callbacks for the bound booking item: opening web booking, and the "completed" checkbox
     * being toggled.
     */
    public interface OnBookingActionListener {
        void onWebBookingClicked(ItineraryBookingItem bookingItem);

        void onCompletedChanged(ItineraryBookingItem bookingItem, boolean checked);
    }

    /**
     * Parcels the checkbox flag as an int, 1 for checked and 0 otherwise, after the superclass's
     * fields.
     */
    public static class SavedState extends View.BaseSavedState {

        private boolean completed;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Reads in the order written: the superclass's fields first, then the flag, where any
            // positive int means checked.
            completed = in.readInt() > 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(completed ? 1 : 0);
        }

        /**
         * The Parcelable creator that rebuilds SavedState from a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new MultipleBookingsOptionSavedStateCreator();

    }
}
