/*
 * Ad provider for a DFP ad unit under a fixed path, tagging each request with key-value pairs
 * taken from the current search. createView builds the view once and sends the first request. load
 * resends the request for that same view, so it needs createView to have run first. Results come
 * back through d and a, which notify the listener if one is set.
 */
package net.brasaro.android.ads;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.doubleclick.DfpAdView;
import com.google.ads.searchads.SearchAdRequest;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;

import java.text.SimpleDateFormat;

import net.brasaro.android.AppSettings;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

import com.solvito.util.Logger;

public class DfpAdProvider implements com.google.ads.c, AdProvider {

    private static final String TAG = Logger.buildTag("travelapp", DfpAdProvider.class);

    private final AdRequestFactory requestBuilder;

    private final Search search;
    private final Activity activity;

    private AdView adView;
    private AdProviderListener listener;
    private final String adUnitPath;

    public static DfpAdProvider create(
            final Activity activity,
            final Search search,
            final String adUnitId) {
        return new DfpAdProvider(activity, search, adUnitId, AdRequestFactory.create(activity));
    }

    private DfpAdProvider(
            final Activity activity,
            final Search search,
            final String adUnitId,
            final AdRequestFactory requestBuilder) {
        this.search = search;
        this.activity = activity;
        // The id is appended to a fixed prefix; e.g. an id of results gives
        // /00000000/Apps/android/Flights/results.
        this.adUnitPath = "/00000000/Apps/android/Flights/" + adUnitId;
        this.requestBuilder = requestBuilder;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getName() {
        return "DFP";
    }

    @Override
    public void setListener(final AdProviderListener nullableListener) {
        this.listener = nullableListener;
    }

    @Override
    public void load() {
        buildRequest(this.adView, this.search);
    }

    @Override
    public View createView(final AdSize size) throws FailedToCreateAdView {
        // Only the first call builds the view and sends a request; later calls return the cached
        // view even if a different size is asked for.
        if (this.adView == null) {
            try {
                this.adView = new DfpAdView(this.activity, new com.google.ads.ae(size.width, size.height), this.adUnitPath);
            } catch (Exception exception) {
                throw new FailedToCreateAdView(exception);
            }
            buildRequest(this.adView, search);
        }

        return this.adView;
    }

    private void buildRequest(final AdView adView, final Search searchModel) {
        adView.setAdListener(this);

        final SearchAdRequest request = new SearchAdRequest();
        com.google.ads.doubleclick.a dfpRequest = new com.google.ads.doubleclick.a();
        // This pair is added even without a search, so a null search gives a request that carries
        // only lang.
        dfpRequest.a("lang", AppSettings.getRefreshedInstance().getTitle());

        if (searchModel != null) {

            // The destination is skipped when its node type is 17; the origin has no such filter.
            if (searchModel.getTo() != null && searchModel.getTo().getNodeType() != 17) {
                addPlaceParam(dfpRequest, searchModel.getTo(), "d");
            }

            if (searchModel.getFrom() != null) {
                addPlaceParam(dfpRequest, searchModel.getFrom(), "o");
            }

            if (searchModel.getDepartureDate() != null) {
                addDateParam(dfpRequest, searchModel.getDepartureDate(), "o");
            }

            // The return month is sent only for a round trip that has a return date set.
            if (searchModel.isRoundTrip() && searchModel.getReturnDate() != null) {
                addDateParam(dfpRequest, searchModel.getReturnDate(), "i");
            }

            // The cabin class is sent as its enum name in lower case, so getCabinClass must not be
            // null here.
            dfpRequest.a("cc", searchModel.getCabinClass().name().toLowerCase());
        }

        request.a(dfpRequest);
        requestBuilder.applyTestDevices(request);
        adView.a(request);
    }

    private static void addDateParam(final com.google.ads.doubleclick.a dfpRequest, final FlexibleDateSkyscanner date, final String prefix) {
        // Flexible dates add nothing; fixed dates are reduced to year and month under the prefix
        // plus date, e.g. odate or idate.
        if (!date.isFlexible()) {
            dfpRequest.a(prefix + "date", new SimpleDateFormat("yyyy-MM").format(date.getDate()));
        }
    }

    private static void addPlaceParam(final com.google.ads.doubleclick.a dfpRequest, final Place place, final String prefix) {
        String countryValue;

        // Node types 15 and 17 send only a country: everywhere when the place is the current one,
        // otherwise its resolved code. Types 11 and 12 also send a city, e.g. prefix d with type
        // 12 gives dCtry and dCity. Other node types add no keys.
        if (place.getNodeType() == 15 || place.getNodeType() == 17) {
            countryValue = "everywhere";

            if (place != null && !place.isSameEntity((Sqlite3DatabaseBaseEntity) Place.getCurrent())) {
                countryValue = resolvePlaceName(place);
            }

            dfpRequest.a(prefix + "Ctry", countryValue);
        } else if (place.getNodeType() == 11 || place.getNodeType() == 12) {
            countryValue = resolvePlaceName(place);
            dfpRequest.a(prefix + "Ctry", countryValue);

            if (place.getNodeType() == 12) {
                dfpRequest.a(prefix + "City", place.getCode());
            } else if (place.getNodeType() == 11) {
                dfpRequest.a(prefix + "Airp", place.getCode());
                // For type 11, the place's own code goes out as the airport and its parent's code
                // as the city, so the parent id must resolve to a place.
                Place city = Place.findById(place.getParentId());
                dfpRequest.a(prefix + "City", city.getCode());
            }
        }
    }

    private static String resolvePlaceName(final Place place) {
        // Node type 15 uses the place's own code; any other type looks up the country by id and
        // uses that code.
        return (place.nodeType == 15) ? place.getCode() : Place.findById(place.getCountryId()).getCode();
    }

    @Override
    public final void a(final AdRequest.ErrorCode errorCode) {
        String foo = "errorCode.toString() = " + errorCode.toString();
        // Forwards to the listener when one is set.
        if (this.listener != null) {
            this.listener.onAdFailed(this);
        }
    }

    @Override
    public final void d() {
        if (this.listener != null) {
            this.listener.onAdLoaded(this);
        }
    }

}
