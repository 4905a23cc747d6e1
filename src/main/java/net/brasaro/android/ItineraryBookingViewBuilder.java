/*
 * Turns one itinerary option into an OptionSet view model for a booking row. It fills the model
 * from the option's agent, its first booking item and its total price, and gets the price text
 * from the injected PriceFormatter.
 */
package net.brasaro.android;

import android.content.Context;

import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.model.journeydetails.JourneyBookingStatus;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.ui.OptionSet;

import unnamed.DeviceCapabilities;

public final class ItineraryBookingViewBuilder {

    private final Context context;
    private final PriceFormatter priceFormatter;

    public ItineraryBookingViewBuilder(final Context context, final PriceFormatter priceFormatter) {
        this.context = context;
        this.priceFormatter = priceFormatter;
    }

    public final OptionSet buildViewModel(final ItineraryOption itineraryOption, final int displayIndex,
                                          final String iconColour, final DeviceCapabilities deviceCapabilities) {
        // The shared OptionSet.PRIMARY is returned as is when the option is not all available or
        // lacks an agent or booking item. Only the complete case gets a fresh OptionSet.
        OptionSet viewModel = OptionSet.PRIMARY;

        final Agent agent = itineraryOption.getAgent();
        final ItineraryBookingItem bookingItem = itineraryOption.getFirstBookingItem();

        if (itineraryOption.isAllAvailable() && agent != null && bookingItem != null) {
            viewModel = new OptionSet();

            // Clickable only when the deep link url is non-null and non-empty.
            viewModel.clickable = (bookingItem.getDeepLinkUrl() != null && bookingItem.getDeepLinkUrl().length() > 0);
            viewModel.colorRes = JourneyBookingStatus.isFailedOrEstimated(bookingItem.getStatus())
                    ? R.string.journey_estimatedprice
                    : R.string.journey_detail_price;
            viewModel.subtitle = agent.getName();
            // Focusable only when the agent has a non-empty booking number.
            viewModel.focusable = agent.getBookingNumber() != null && agent.getBookingNumber().length() > 0;

            final float price = itineraryOption.getTotalPrice();
            viewModel.title = this.priceFormatter.formatPrice(price, this.context);
            // A price of 0 or less gives a disabled row, and the raw price is also kept in alpha.
            viewModel.enabled = price > 0;
            viewModel.alpha = price;

            // The mobile-site string and icon are used only when the agent has a mobile-optimised
            // site and the device supports mobile sites. Otherwise the browser string and icon are
            // used.
            if (agent.isMobileOptimisedSite() && deviceCapabilities.isMobileSiteSupported()) {
                viewModel.checked = true;
                viewModel.iconRes = R.string.journey_detail_book_by_browser_mobile;
                viewModel.gravity = R.drawable.booking_agent_icon_mobile_site;
            } else {
                viewModel.checked = false;
                viewModel.iconRes = R.string.journey_website;
                viewModel.gravity = R.drawable.booking_agent_icon_browser;
            }

            viewModel.count = displayIndex;

            viewModel.label = agent.buildImagePath(iconColour);

            viewModel.expanded = agent.isFacilitatedBooking();
        }

        return viewModel;
    }
}
