/*
 * Parcelable creator that rebuilds Timeline.SavedState from a Parcel and allocates typed
 * SavedState arrays for unparceling.
 */
package net.brasaro.android.ui.timeline;

import android.os.Parcel;
import android.os.Parcelable;

final  class SavedStateCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(final Parcel parcel) {
    return new Timeline.SavedState(parcel);
  }

  @Override
  public final Object[] newArray(final int size) {
    return new Timeline.SavedState[size];
  }
}
