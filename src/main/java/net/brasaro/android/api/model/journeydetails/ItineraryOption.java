/*
 * Groups the booking items that together book one itinerary and answers questions about them: the
 * total price, whether all are available, whether every agent is mobile-bookable, and which agent
 * the first item has. It can travel between Android components in a Parcel. writeToParcel and the
 * Parcel constructor must stay in step field for field, and the static CREATOR, built by
 * ItineraryOptionCreator, is how Android rebuilds it. A second list holds the items the user has
 * ticked as done; it starts empty and is returned directly, so callers change it in place.
 */
package net.brasaro.android.api.model.journeydetails;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.api.model.routedate.Agent;

public class ItineraryOption implements Parcelable, Serializable {

    private static final long serialVersionUID = -4032858840840003319L;

    private List<ItineraryBookingItem> bookingItems;
    private List<ItineraryBookingItem> bookingItemsUserTickedDone;

    private JourneyBookingStatus status;
    private boolean isAirlineBased;
    private String bookingDeeplinkUrl;

    public ItineraryOption(JourneyBookingStatus status, boolean isAirlineBased, List<ItineraryBookingItem> bookingItems, String bookingDeeplinkUrl) {
        this.bookingItems = new ArrayList<ItineraryBookingItem>();
        this.bookingItemsUserTickedDone = new ArrayList<ItineraryBookingItem>();
        this.status = status;
        this.isAirlineBased = isAirlineBased;
        // The caller's list is kept as given rather than copied, so the caller's later changes
        // show here; a null list makes the size checks and loops below throw, except in
        // allAgentsBookable, which tests for null.
        this.bookingItems = bookingItems;
        this.bookingDeeplinkUrl = bookingDeeplinkUrl;
    }

    public ItineraryOption() {
        this.bookingItems = new ArrayList<ItineraryBookingItem>();
        this.bookingItemsUserTickedDone = new ArrayList<ItineraryBookingItem>();
    }

    /**
     * The write order must match the Parcel constructor exactly: flag byte, status name, booking
     * items, ticked items, then bookingDeeplinkUrl. A null status throws
     * NullPointerException here.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isAirlineBased ? 1 : 0));
        parcel.writeString(status.name());
        parcel.writeList(bookingItems);
        parcel.writeList(bookingItemsUserTickedDone);
        parcel.writeString(bookingDeeplinkUrl);
    }

    ItineraryOption(Parcel parcel) {
        this.bookingItems = new ArrayList<ItineraryBookingItem>();
        this.bookingItemsUserTickedDone = new ArrayList<ItineraryBookingItem>();

        // Any nonzero byte reads as true, matching the 1 or 0 written in writeToParcel.
        isAirlineBased = parcel.readByte() != 0;
        // valueOf throws IllegalArgumentException on a name that is not a constant of the enum and
        // NullPointerException on null.
        status = JourneyBookingStatus.valueOf(parcel.readString());
        // Items are read into the fresh lists made above; this class's loader resolves the classes
        // of the stored items.
        parcel.readList(bookingItems, this.getClass().getClassLoader());
        parcel.readList(bookingItemsUserTickedDone, this.getClass().getClassLoader());
        bookingDeeplinkUrl = parcel.readString();
    }

    public static final Parcelable.Creator<ItineraryOption> CREATOR = new ItineraryOptionCreator();

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public final JourneyBookingStatus getStatus() { return this.status; }

    public final List<ItineraryBookingItem> getBookingItems() {
        return this.bookingItems;
    }

    public final ItineraryBookingItem getFirstBookingItem() {
        if (bookingItems.size() > 0)
            return this.bookingItems.get(0);

        return null;
    }

    public final List<ItineraryBookingItem> getBookingItemsUserTickedDone() {
        return this.bookingItemsUserTickedDone;
    }

    public final List<ItineraryBookingItem> getBookedItems() {
        return getBookingItemsUserTickedDone();
    }

    public final JourneyBookingStatus getBookingStatus() {
        return getStatus();
    }

    public final ItineraryBookingItem getBookingItem() {
        return getFirstBookingItem();
    }

    public final float getPrice() {
        return getTotalPrice();
    }

    // Every agent of the option has a mobile-optimised site
    public final boolean isMobileOptimised() {
        return allAgentsBookable();
    }

    // The agent has a booking phone number
    public final boolean isPhoneBookingAvailable() {
        return hasAgentName();
    }

    public final boolean allAgentsBookable()
    {
        // An option with no items counts as not bookable, rather than passing the loop by default.
        if (this.bookingItems == null || this.bookingItems.size() == 0) return false;

        for (ItineraryBookingItem bookingItem : this.bookingItems)
        {
            Agent a = bookingItem.getAgent();
            if (a == null) return false; // Can't book if there is no agent
            if (!a.isMobileOptimisedSite())
                return false;
        }
        return true;
    }

    public final float getTotalPrice() {
        // Airline-based options report 0 whatever their items cost; otherwise the item prices are
        // summed, so 120.5 and 80.0 give 200.5, and an empty list gives 0.
        if (isAirlineBased) {
            return 0;
        } else {
            float totalPrice = 0.0f;
            for (ItineraryBookingItem bookingItem : bookingItems) {
                totalPrice += bookingItem.getPrice();
            }
            return totalPrice;
        }
    }

    public final boolean isAllAvailable() {
        // Only NotAvailable items fail the check; Pending, Failed or Estimated items still pass,
        // and an empty list returns true.
        for (ItineraryBookingItem bookingItem : this.bookingItems) {
            if (bookingItem.getStatus() == JourneyBookingStatus.JourneyBookingNotAvailable) {
                return false;
            }
        }

        return true;
    }

    public final boolean hasSingleBookingItem() {
        return this.bookingItems.size() == 1;
    }

    public final Agent getAgent() {
        return this.bookingItems.size() > 0 ? this.bookingItems.get(0).getAgent() : null;
    }

    public final boolean hasAgentName() {
        Agent agent = getAgent();
        // True only for a non-empty booking number on the first item's agent; the agents of later
        // items are not consulted.
        String number = agent == null ? null : agent.getBookingNumber();
        return number != null && number.length() > 0;
    }

    public final String getBookingDeeplinkUrl() {
        return this.bookingDeeplinkUrl;
    }
}
