package net.brasaro.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PassengerPickerView.SavedState from a parcel when view state is restored.
 */
final class PassengerPickerSavedStateCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new PassengerPickerView.SavedState(parcel);
    }

    public final Object[] newArray(int i)
    {
        return new PassengerPickerView.SavedState[i];
    }
}
