/*
 * Rebuilds DateTimePicker.SavedState from a Parcel through its parcel constructor and creates
 * empty SavedState arrays of the requested length.
 */
package com.solvito.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class DateTimePickerSavedStateCreator implements Parcelable.Creator
{
	@Override
	public DateTimePicker.SavedState createFromParcel(Parcel parcel)
	{
		return new DateTimePicker.SavedState(parcel);
	}

	@Override
	public DateTimePicker.SavedState[] newArray(int size)
	{
		return new DateTimePicker.SavedState[size];
	}

}
