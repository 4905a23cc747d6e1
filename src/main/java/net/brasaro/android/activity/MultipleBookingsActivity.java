/*
 * Shows one screen per multi-ticket itinerary option, with one row for each separate booking the
 * traveller must make, and hands the option back to the caller when the user leaves. onCreate
 * reads the option and the search result from the intent, then matches each booking item to an
 * inbound or outbound segment to label its row. Row callbacks either open the carrier's booking
 * page in a browser or record which items the user has ticked as done. Those ticks are stored in
 * the option's own list, which onBackPressed returns as the activity result. onResume and onPause
 * store and reset the search execution id in the shared config.
 */
package net.brasaro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.actionbarsherlock.app.ActionBar;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.SearchTextFormatter;
import net.brasaro.android.activity.journey.JourneyResultActivity;
import net.brasaro.android.analytics.BookingEvents;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.model.journeydetails.ItinerarySeg;
import net.brasaro.android.api.searchresults.JourneySearchResult;
import net.brasaro.android.ui.DeviceSize;
import net.brasaro.android.ui.MultibookingView;
import net.brasaro.android.ui.MultipleBookingsOption;
import net.brasaro.android.ui.SegmentHeaderInfo;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;

import unnamed.ConfigHolder;
import unnamed.DisplayUtils;
import unnamed.MenuController;
import unnamed.UserSettingsTracker;

public class MultipleBookingsActivity extends SkyscannerFragmentActivity implements MultipleBookingsOption.OnBookingActionListener {
    /**
     * Supplied by the intent and changed in place by onCompletedChanged; it is the object returned
     * to the caller on back press.
     */
    private ItineraryOption currentOption;
    private JourneySearchResult journeySearchResult;
    private SearchEngine.SearchExecutionMetaData searchMetaData;
    private String baseCarrierUrl;
    private LinearLayout optionsContainer;

    /**
     * The state units are registered in a fixed order: UserSettingsTracker before super.onCreate,
     * then BackPressHandler and MenuController after it. Keep that order when adding units.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.multiple_bookings);
        this.getStateListener().onComplete(new UserSettingsTracker(new ActivityNavigator(this, new IntentFactory())));
        super.onCreate(savedInstanceState);
        this.getStateListener().onComplete(new BackPressHandler(this));
        this.getStateListener().onComplete(new MenuController(this));

        Intent intent = getIntent();
        // The option extra must be present, because its booking items are read straight away for
        // the title count.
        currentOption = (ItineraryOption) intent.getSerializableExtra("currentOption");
        ActionBar ab = getSupportActionBar();
        ab.setTitle(Html.fromHtml(String.format(LocaleAwareFormatter.getCountTitleFormat(), getString(R.string.screen_book_multiple_tickets_title),
                        currentOption.getBookingItems().size())));

        journeySearchResult = (JourneySearchResult) intent.getSerializableExtra("EXTRA_JOURNEY_RESULT");
        searchMetaData = (SearchEngine.SearchExecutionMetaData) intent.getSerializableExtra("EXTRA_SEARCH_EXECUTION_METADATA");
        baseCarrierUrl = intent.getStringExtra("EXTRA_BASE_CARRIER_URL");

        optionsContainer = (LinearLayout) findViewById(R.id.multiple_bookings_options);
        String longestTimeStringWithRequiredLength = "";

        // Numbering for the option views starts at this value
        int optionIndex = 8264;
        List<MultibookingView> optionViews = new ArrayList<MultibookingView>();
        for (final ItineraryBookingItem bookingItem : currentOption.getBookingItems()) {
            // Inbound segments are searched first, so a booking item whose origin matches a
            // segment in both lists is tied to the inbound one.
            ItinerarySeg seg = findSegment(bookingItem, journeySearchResult.getInboundSegments());
            if (seg == null) {
                seg = findSegment(bookingItem, journeySearchResult.getOutboundSegments());
            }
            final MultibookingView option = new MultibookingView(this);
            // The header is Outbound only when the found segment is in the outbound list. If no
            // segment matched, seg is null and the row is labelled Inbound.
            SegmentHeaderInfo.HeaderType headerInfoType = !journeySearchResult.getOutboundSegments().contains(seg)
                    ? SegmentHeaderInfo.HeaderType.Inbound
                    : SegmentHeaderInfo.HeaderType.Outbound;
            // The post-increment numbers the rows in order: the first row gets the starting value,
            // the second row gets that value plus one, and so on. The ticked state shown comes
            // from the option's done list.
            option.setInfo(seg, bookingItem, headerInfoType, baseCarrierUrl, this, currentOption.getBookingItemsUserTickedDone()
                    .contains(bookingItem), optionIndex++, LocaleAwareFormatter.formatPrice(bookingItem.getPrice(), false, false, this));

            optionViews.add(option);

            String optionTimeSpanString = option.getDepartureTime();
            // Only a strictly longer string replaces the current one, so on a tie the earliest
            // row's departure time is kept.
            if (optionTimeSpanString.length() > longestTimeStringWithRequiredLength.length()) {
                longestTimeStringWithRequiredLength = optionTimeSpanString;
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Tablets get a 10dp top margin and no side margin. Phones get 5dp on top and 5dp on
            // each side. The bottom margin is always 0.
            int topMarginInDp = DeviceSize.isTablet(this) ? 10 : 5;
            int sideMarginInDp = DeviceSize.isTablet(this) ? 0 : 5;
            int topMarginInPX = DisplayUtils.dpToPx(topMarginInDp, this);
            int sideMarginInPX = DisplayUtils.dpToPx(sideMarginInDp, this);
            params.setMargins(sideMarginInPX, topMarginInPX, sideMarginInPX, 0);
            optionsContainer.addView(option, params);
        }

        // This second pass runs only after every row exists, so each row is given the longest
        // departure time from the whole list.
        for (MultibookingView optionView : optionViews) {
            optionView.setFixedLengthForTime(longestTimeStringWithRequiredLength);
        }

    }

    /**
     * Returns the first segment whose origin is the same entity as the booking item's inbound or
     * outbound origin. Segments without an origin are skipped, and null is returned when nothing
     * matches.
     */
    private static ItinerarySeg findSegment(ItineraryBookingItem bookingItem, List<ItinerarySeg> segments) {
        for (ItinerarySeg s : segments) {
            Place origin = s.getOrigin();
            if (origin != null
                    && (origin.isSameEntity((Sqlite3DatabaseBaseEntity) bookingItem.getInboundOrigin())
                    || origin.isSameEntity((Sqlite3DatabaseBaseEntity) bookingItem.getOutboundOrigin()))) {
                return s;
            }
        }
        return null;
    }

    @Override
    final public void onWebBookingClicked(ItineraryBookingItem bookingItem) {
        // A null URL leaves the click with no effect, and no browser event is tracked.
        String uriString = SearchTextFormatter.buildBookingUrl(bookingItem);
        if (uriString != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK launches the browser in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uriString));
            startActivity(intent);

            BookingEvents.trackBookByBrowser(JourneyResultActivity.BookingType.Multi, this);
        }
    }

    @Override
    final public void onCompletedChanged(ItineraryBookingItem bookingItem, boolean isChecked) {
        if (isChecked) {
            // The contains check stops repeated checked events from adding the same item twice.
            // Unchecking removes the item, and does nothing if it was never added.
            if (!currentOption.getBookingItemsUserTickedDone().contains(bookingItem)) {
                currentOption.getBookingItemsUserTickedDone().add(bookingItem);
            }
        } else {
            currentOption.getBookingItemsUserTickedDone().remove(bookingItem);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsEvents.activityStopped(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Metadata may be absent from the intent, in which case nothing is stored. The value
        // stored here is cleared again by reset in onPause.
        if (searchMetaData != null) {
            ConfigHolder.getConfig().storeInstallId(this, searchMetaData.getExecutionUuid());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConfigHolder.getConfig().reset();
    }

    @Override
    public void onBackPressed() {
        // Logs the hardware back press together with the current orientation before leaving.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("ActivityName", "MultipleBookingsActivity");
        attributes.put("Orientation", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "Landscape"
                : "Not Landscape");
        AnalyticsEvents.track("HardwareBackPressed", attributes);
        Intent i = new Intent();
        // super.onBackPressed is not called. The result is set explicitly so the caller receives
        // the option together with any ticks made on this screen.
        i.putExtra("currentOption", (Serializable) currentOption);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
