/*
 * Parcelable.Creator that rebuilds HorizontalListView.SavedState from a Parcel and creates typed
 * arrays of it.
 */
package com.solvito.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class HorizontalListViewSavedStateCreator implements Parcelable.Creator
{
	@Override
	public HorizontalListView.SavedState createFromParcel(Parcel parcel)
	{
		return new HorizontalListView.SavedState(parcel);
	}

	@Override
	public HorizontalListView.SavedState[] newArray(int size)
	{
		// The elements start as null, and the caller fills them.
		return new HorizontalListView.SavedState[size];
	}

}
