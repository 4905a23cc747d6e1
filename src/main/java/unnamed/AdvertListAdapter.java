/*
 * Interleaves advert rows with itinerary rows: items holds one Row per displayed position, either
 * an advert or an index into the superclass's itinerary list. setItineraries and
 * notifyDataSetInvalidated rebuild the rows before delegating, and the position methods translate
 * row positions through them. Advert positions share one container, built on first need by
 * chaining three providers. Until cellHeight is measured, each itinerary view gets a height
 * listener whose CellHeightCallback resets the spacing and invalidates the adapter. lock guards
 * that exchange.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.solvito.util.Logger;

import net.brasaro.android.R;
import net.brasaro.android.ads.AdChain;
import net.brasaro.android.ads.AdContainer;
import net.brasaro.android.ads.AdContainerView;
import net.brasaro.android.ads.AdSlot;
import net.brasaro.android.ads.CanoeAdProvider;
import net.brasaro.android.ads.DfpAdProvider;
import net.brasaro.android.ads.FallbackAdProvider;
import net.brasaro.android.ads.ScaledViewGroupAdContainer;
import net.brasaro.android.ads.ViewGroupAdContainer;
import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.utility.PreDrawHeightListener;

public class AdvertListAdapter extends ItineraryAdapter {

	private static final String TAG = Logger.buildTag("travelapp", AdvertListAdapter.class);

	private final AdChain adParams;

	private final UserContext userContext;

	private final Search search;

	private ViewGroup advertContainer;

	private final List<Row> items = new ArrayList<Row>();

	/**
	 * Shared with CellHeightCallback, which reads and writes cellHeight, screenItemCount and
	 * viewsBetweenAdverts while holding it.
	 */
	final Object lock = new Object();

	/**
	 * Number of itineraries between adverts; it stays at 100 until the first measured cell height
	 * replaces it.
	 */
	int viewsBetweenAdverts = 100;

	/**
	 * -1 means unset; while it is -1 the height callback leaves the spacing alone.
	 */
	int screenItemCount = -1;

	int cellHeight = -1;

	public AdvertListAdapter(final Activity activity,
			final EndOfListListener endOfListListener, final Search search,
			final AdChain chain) {
		super(activity, endOfListListener);
		adParams = chain;
		this.search = search;
		userContext = UserContext.DayView;
	}

	public final void setScreenItemCount(final int screenItemCount) {
		this.screenItemCount = screenItemCount;
	}

	@Override
	public final void clearItineraries() {
		items.clear();
		super.clearItineraries();
	}

	@Override
	public final void setItineraries(final List<Itinerary> itineraries) {
		rebuildItems(itineraries.size(), viewsBetweenAdverts);
		super.setItineraries(itineraries);
	}

	@Override
	public void notifyDataSetInvalidated() {
		// Uses the superclass count, which is the number of itineraries, because this class's
		// getCount returns the number of rows including adverts.
		rebuildItems(super.getCount(), viewsBetweenAdverts);
		super.notifyDataSetInvalidated();
	}

	/**
	 * An empty list gives no rows, not even an advert. Example: count 5, viewsBetween 2 gives
	 * A,0,1,A,2,3,A,4, so eight rows and the last is always an itinerary.
	 */
	private void rebuildItems(final int count, final int viewsBetween) {
		items.clear();

		if (count == 0) return;

		// start with the first ad
		items.add(new Row());

		for (int index = 0, betweenCount = 0; index < count; index++, betweenCount++) {
			if (betweenCount == viewsBetween) {
				betweenCount = 0;
				items.add(new Row()); // inject an extra ad view
			}
			items.add(new Row(index));
		}
	}

	@Override
	public int getItemViewType(final int position) {
		// We are using 0 and 1 for our cell types
		return isAdvert(position) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return isAdvert(position) ? null : super.getItem(getItemPosition(position));
	}

	@Override
	public final int positionOf(Object item) {
		int position = super.positionOf(item);
		// Example with spacing 100: itinerary 250 gives 250/100+1 = 3 adverts before it, so row
		// 253, which matches the layout rebuildItems makes.
		int injectedAdverts = (position / viewsBetweenAdverts) + 1;
		return position + injectedAdverts;
	}

	@Override
	public boolean isEnabled(int position) {
		// Advert rows are always enabled; itinerary rows defer to the superclass using their
		// itinerary index.
		return isAdvert(position) || super.isEnabled(getItemPosition(position));
	}

	private boolean isAdvert(final int position) {
		return items.get(position).isAdvert;
	}

	private int getItemPosition(final int position) {
		return items.get(position).position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view;

		if (isAdvert(position)) {
			// A recycled view of type 0 is always an advert container, so it is reused as is.
			if (convertView != null) {
				view = (ViewGroup) convertView;
			}
			else if (advertContainer != null) {
				view = advertContainer;
			}
			else {
				final FallbackAdProvider fallback = FallbackAdProvider.create(activity);
				final CanoeAdProvider canoe = CanoeAdProvider.create(activity, search);
				final DfpAdProvider dfp = DfpAdProvider.create(activity, search,
						ScreenNames.getScreenName(userContext));
				final LayoutInflater inflater = LayoutInflater.from(activity);
				final ViewGroup container = (ViewGroup) inflater
						.inflate(R.layout.dfp_advert_container_backgroud_transparent, null);
				final ViewGroupAdContainer fallbackContainer = new ViewGroupAdContainer(container);
				final AdContainer adContainer = DeviceCapabilities.getInstance().isTablet()
						? new AdContainerView(container) : new ScaledViewGroupAdContainer(container);
				// Slot order is the fallback provider, then the search-based provider in the
				// device-specific container, then the last provider back in the fallback
				// container; the first two providers share one ViewGroup.
				adParams.add(new AdSlot(fallbackContainer, fallback))
						.add(new AdSlot(adContainer, canoe))
						.add(new AdSlot(fallbackContainer, dfp))
						.start();
				// Caching the container means every later advert position gets this same view
				// instead of a new chain.
				advertContainer = container;
				view = advertContainer;
			}

			// Adverts get the same end-of-list check as itineraries, measured against the row
			// count.
			notifyIfLastItem(position, getCount());
		}
		else {
			view = super.getView(position, convertView, parent);

			synchronized (lock) {
				// Several listeners can be attached before the first reports; the callback ignores
				// any after cellHeight is set.
				if (cellHeight == -1) {
					new PreDrawHeightListener(view, new CellHeightCallback(this));
				}
			}
		}

		return view;
	}

	private final class Row {

		final boolean isAdvert;

		/**
		 * Advert rows carry 0 here; it is only read for itinerary rows.
		 */
		final int position;

		Row() {
			isAdvert = true;
			this.position = 0;
		}

		Row(final int position) {
			isAdvert = false;
			this.position = position;
		}
	}
}
