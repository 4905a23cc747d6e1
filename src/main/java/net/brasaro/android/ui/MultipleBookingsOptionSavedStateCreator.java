/*
 * Parcelable creator that rebuilds MultipleBookingsOption.SavedState from a parcel and allocates
 * typed arrays of it for the Android parcel framework.
 */
package net.brasaro.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class MultipleBookingsOptionSavedStateCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new MultipleBookingsOption.SavedState(parcel);
    }

    public final Object[] newArray(int i)
    {
        return new MultipleBookingsOption.SavedState[i];
    }
}
