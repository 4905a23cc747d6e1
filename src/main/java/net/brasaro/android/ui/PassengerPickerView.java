/*
 * A FrameLayout that lets the user pick a passenger count between minCount and maxCount (0 and 8
 * by default) with a non-cyclic wheel and two arrow buttons. passengerCounts holds the offered
 * counts in ascending order, and both the wheel adapter and passengerAt read it, so position k
 * stands for minCount + k. The wheel callback, both arrow clicks and state restore all go through
 * setPassengers. setPassengers moves the wheel, marks the adapter selection, notifies the listener
 * and enables or disables the arrows. The chosen count survives recreation through SavedState.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import kankan.wheel.widget.WheelView;

import net.brasaro.android.R;
import net.brasaro.android.activity.PassengerPickerActivity;

import unnamed.CountAdapter;
import unnamed.DisplayUtils;

public class PassengerPickerView extends FrameLayout
{
    /**
     * Fired by setPassengers on each call, including calls from code and from restore, even when
     * the count is unchanged.
     */
    public static interface PassengerChangeListener
    {

        public abstract void onPassengersChanged();
    }


    /**
     * Holds the negation of desiredAssertionStatus, so the AssertionError in setPassengers can
     * only be thrown when assertions are enabled for this class.
     */
    private static boolean assertionsDisabled = !net.brasaro.android.ui.PassengerPickerView.class.desiredAssertionStatus();
    private View arrowDownView;
    private View arrowUpView;
    private CountAdapter countAdapter;
    /**
     * Inclusive upper bound; every constructor sets it to 8 and nothing here changes it
     * afterwards.
     */
    private int maxCount;
    private int minCount;
    /**
     * Rebuilt by createCountAdapter; element k is minCount + k, so with minCount 1 and maxCount 8
     * it holds 1 to 8 and index 0 means one passenger.
     */
    private Integer passengerCounts[];
    private PassengerChangeListener passengerChangeListener;
    private kankan.wheel.widget.WheelView wheelView;


    public PassengerPickerView(Context context)
    {
        super(context);
        maxCount = 8;
        minCount = 0;
        initView(context);
    }

    public PassengerPickerView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        maxCount = 8;
        minCount = 0;
        initView(context);
    }

    public PassengerPickerView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        maxCount = 8;
        minCount = 0;
        initView(getContext());
    }

    // One wheel entry per allowed count, from minCount to maxCount inclusive
    private CountAdapter createCountAdapter()
    {
        // Inclusive range size: 0 to 8 gives 9 entries; a minCount above maxCount + 1 makes the
        // size negative and the allocation throws.
        passengerCounts = new Integer[(1 + (maxCount - minCount)) - 0];
        for (int i = minCount; i <= maxCount; i++)
        {
            passengerCounts[i - minCount] = Integer.valueOf(i);
        }

        return new CountAdapter(getContext(), passengerCounts);
    }

    public final int getPassengers()
    {
        // Indexes passengerCounts directly, so a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        return passengerAt(wheelView.d());
    }

    private void initView(Context context)
    {
        // -2 is WRAP_CONTENT for both width and height.
        setLayoutParams(new android.widget.FrameLayout.LayoutParams(-2, -2));
        LayoutInflater.from(context).inflate(R.layout.passenger_picker_view, this, true);
        setBackgroundResource(android.R.color.white);
        wheelView = (kankan.wheel.widget.WheelView)findViewById(R.id.passenger_picker_wheel);
        wheelView.setCyclic(false);
        wheelView.setVisibleItems(3);
        // The 10dp vertical padding is converted to pixels before use.
        int padding = DisplayUtils.dpToPx(10, context);
        wheelView.setPadding(0, padding, 0, padding);
        // The callback maps the wheel's d() value to a count and sends it back through
        // setPassengers, so adapter selection, listener and arrows follow the wheel.
        wheelView.a(new kankan.wheel.widget.a() {
            @Override
            public final void a(WheelView wheel)
            {
                setPassengers(passengerAt(wheel.d()));
            }
        });
        wheelView.setBackgroundDrawable(R.drawable.transparent_background);
        wheelView.setCenterDrawable(R.drawable.transparent_background);
        wheelView.setTopShadow(R.drawable.transparent_background);
        wheelView.setBottomShadow(R.drawable.transparent_background);
        wheelView.setSeparatorDrawable(R.drawable.transparent_background);
        wheelView.setBackgroundDrawable(R.drawable.transparent_background);
        // Builds passengerCounts as a side effect, which passengerAt and setPassengers need before
        // any use.
        countAdapter = createCountAdapter();
        wheelView.setViewAdapter(countAdapter);
        // Up lowers the count and down raises it; each checks its bound first, so a click at the
        // limit does nothing.
        arrowUpView = findViewById(R.id.passenger_picker_arrow_up);
        arrowUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view)
            {
                int i = getPassengers();
                if (i > minCount)
                {
                    setPassengers(i - 1);
                }
            }
        });
        arrowDownView = findViewById(R.id.passenger_picker_arrow_down);
        arrowDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view)
            {
                int i = getPassengers();
                if (i < maxCount)
                {
                    setPassengers(i + 1);
                }
            }
        });
    }

    private int passengerAt(int i)
    {
        return passengerCounts[i].intValue();
    }

    /**
     * Searches passengerCounts from the start for the requested count; with range 0 to 8, a call
     * with 3 finds index 3.
     */
    public void setPassengers(int i)
    {
        // Index of the given count in the wheel, -1 if it is not offered
        int j;
        for (j = 0; j < passengerCounts.length && passengerCounts[j].intValue() != i; j++) { }
        if (j == passengerCounts.length)
        {
            j = -1;
        }
        // With assertions enabled, a count that is not offered throws; otherwise -1 is passed on
        // to the wheel and the adapter.
        if (!assertionsDisabled && j == -1)
        {
            throw new AssertionError();
        }
        wheelView.setCurrentItem(j);
        countAdapter.setSelectedIndex(j);
        // The listener runs before the arrow states below are updated.
        if (passengerChangeListener != null)
        {
            passengerChangeListener.onPassengersChanged();
        }
        // Disables up at the lower bound and down at the upper bound; with range 0 to 8 and count
        // 0, only down stays enabled.
        arrowUpView.setEnabled(i != minCount);
        arrowDownView.setEnabled(i != maxCount);
    }


    /**
     * Rebuilds the counts and the adapter for the new lower bound, but does not reapply a
     * selection or arrow states; that needs a later setPassengers call.
     */
    public void setMinCount(int i)
    {
        minCount = i;
        countAdapter = createCountAdapter();
        wheelView.setViewAdapter(countAdapter);
    }

    /**
     * Single listener slot: a later call replaces the earlier listener, and null stops
     * notifications.
     */
    public void setPassengerChangeListener(PassengerPickerActivity passengerchangelistener)
    {
        passengerChangeListener = passengerchangelistener;
    }

    /**
     * Holds the chosen count across a view restore.
     */
    public static class SavedState extends BaseSavedState
    {
        /**
         * Static CREATOR field by which the platform rebuilds SavedState from a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new PassengerPickerSavedStateCreator();

        int passengers;

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes: superclass state first, then the count.
         */
        SavedState(Parcel in)
        {
            super(in);
            passengers = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(passengers);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        // Stores the count, not a wheel position; on restore, setPassengers looks it up again in
        // the current range.
        savedState.passengers = getPassengers();
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The cast assumes the state came from this class's onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setPassengers(savedState.passengers);
    }

}
