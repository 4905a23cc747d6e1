/*
 * Parcelable creator that rebuilds DurationPickerNew.SavedState from a parcel and allocates typed
 * arrays of it for the Android parcel framework.
 */
package net.brasaro.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class DurationPickerSavedStateCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new DurationPickerNew.SavedState(parcel);
    }

    public final Object[] newArray(int i)
    {
        return new DurationPickerNew.SavedState[i];
    }
}
