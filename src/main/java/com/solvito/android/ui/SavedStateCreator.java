/*
 * Parcelable creator that rebuilds DayMonthPicker.SavedState from a Parcel and allocates arrays of
 * it; with the raw Creator type, both return plain Objects.
 */
package com.solvito.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    /*
     * Factory that unpackages the parcelable object
     */
    @Override
    public final Object createFromParcel(Parcel in) {
        return new DayMonthPicker.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DayMonthPicker.SavedState[size];
    }
}
