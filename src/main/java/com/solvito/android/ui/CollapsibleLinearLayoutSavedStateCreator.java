/*
 * Turns a Parcel back into a CollapsibleLinearLayout.SavedState and creates arrays of that type
 * during unparceling.
 */
package com.solvito.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class CollapsibleLinearLayoutSavedStateCreator implements Parcelable.Creator
{
	@Override
	public CollapsibleLinearLayout.SavedState createFromParcel(Parcel parcel)
	{
		// Reading the fields is left to the SavedState parcel constructor.
		return new CollapsibleLinearLayout.SavedState(parcel);
	}

	@Override
	public CollapsibleLinearLayout.SavedState[] newArray(int size)
	{
		return new CollapsibleLinearLayout.SavedState[size];
	}

}
