/*
 * Rebuilds ItineraryOption objects from a Parcel for Android by handing the read to the
 * package-private Parcel constructor, and allocates typed arrays when asked.
 */
package net.brasaro.android.api.model.journeydetails;

import android.os.Parcel;
import android.os.Parcelable;

final class ItineraryOptionCreator implements Parcelable.Creator<ItineraryOption> {
    @Override
    public final ItineraryOption createFromParcel(Parcel parcel) {
        return new ItineraryOption(parcel);
    }

    @Override
    public final ItineraryOption[] newArray(int size) {
        return new ItineraryOption[size];
    }
}
