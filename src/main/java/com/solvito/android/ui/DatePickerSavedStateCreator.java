/*
 * Supplies the Parcelable.Creator that rebuilds DatePicker.SavedState from a Parcel and creates
 * SavedState arrays of a requested size.
 */
package com.solvito.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class DatePickerSavedStateCreator implements Parcelable.Creator
{
	@Override
	public DatePicker.SavedState createFromParcel(Parcel parcel)
	{
		return new DatePicker.SavedState(parcel);
	}

	@Override
	public DatePicker.SavedState[] newArray(int size)
	{
		return new DatePicker.SavedState[size];
	}

}
