/*
 * Parcelable creator that rebuilds DayMonthPicker.SavedState from a parcel and allocates typed
 * arrays of it for the Android parcel framework.
 */
package net.brasaro.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class DayMonthPickerSavedStateCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new DayMonthPicker.SavedState(parcel);
    }

    public final Object[] newArray(int i)
    {
        return new DayMonthPicker.SavedState[i];
    }
}
