/*
 * Parcelable creator that rebuilds ProgressBar.SavedState from a parcel and allocates typed arrays
 * of it for parcelling.
 */
package net.brasaro.android.ui;

import android.os.Parcel;

final class ProgressBarSavedStateCreator implements android.os.Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new ProgressBar.SavedState(parcel);
    }

    public final Object[] newArray(int i)
    {
        return new ProgressBar.SavedState[i];
    }
}
