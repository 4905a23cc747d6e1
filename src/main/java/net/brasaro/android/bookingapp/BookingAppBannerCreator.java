/*
 * Rebuilds BookingAppBanner instances from a Parcel through the package-private Parcel
 * constructor, and allocates typed arrays for the Parcelable framework.
 */
package net.brasaro.android.bookingapp;

import android.os.Parcel;
import android.os.Parcelable;

final class BookingAppBannerCreator implements Parcelable.Creator<BookingAppBanner> {
    @Override
    public final BookingAppBanner createFromParcel(Parcel source) {
        return new BookingAppBanner(source);
    }

    @Override
    public final BookingAppBanner[] newArray(int size) {
        return new BookingAppBanner[size];
    }
}
