/*
 * Backs a list view with itineraries. It keeps its own copy of the list, builds or reuses one
 * SearchResultItem row per position, and disables rows whose itinerary is invalid. Binding the
 * last row asks the end-of-list listener for more results, until stopLoading turns this off for
 * good. The id stored by setCarrierImageBaseUrl is passed to each row as it is bound.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.ui.SearchResultItem;

public class ItineraryAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; setItineraries copies elements into it, so later changes to the
     * caller's list do not show here.
     */
    private final List<Itinerary> itineraries = new ArrayList<Itinerary>();

    private final EndOfListListener listener;

    protected final Activity activity;

    private String searchId;

    /**
     * Starts true, so the listener fires from the first bind; nothing here sets it back to true
     * after stopLoading.
     */
    private boolean loading = true;

    public ItineraryAdapter(final Activity activity, EndOfListListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public final void setCarrierImageBaseUrl(String searchId) {
        this.searchId = searchId;
    }

    public void setItineraries(List<Itinerary> newItineraries) {
        this.itineraries.clear();
        this.itineraries.addAll(newItineraries);
        notifyDataSetChanged();
    }


    public void clearItineraries() {
        this.itineraries.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itineraries.size();
    }

    @Override
    public Object getItem(int position) {
        return itineraries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across setItineraries or
        // clearItineraries.
        return position;
    }

    public int positionOf(Object itinerary) {
        return itineraries.indexOf(itinerary);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return !this.itineraries.get(position).isInvalid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultItem view;
        if (convertView == null) {
            view = new SearchResultItem(this.activity);
        } else {
            // A reused row is cast to SearchResultItem, since this adapter only ever creates that
            // type.
            view = (SearchResultItem) convertView;
        }
        view.setItinerary((Itinerary) getItem(position), this.searchId);
        // Runs on every bind of the last row; for example, with 10 items, each time position 9 is
        // drawn the listener may be called again.
        this.notifyIfLastItem(position, getCount());
        return view;
    }

    /**
     * After this the last row no longer asks the listener for more results.
     */
    public final void stopLoading() {
        loading = false;
    }

    protected final void notifyIfLastItem(int position, int elementCount) {
        // A null listener is allowed. An empty list never triggers the call, because elementCount
        // - 1 is -1, which is never a bound position.
        if (this.listener != null && loading && position == elementCount - 1) {
            this.listener.onEndOfList();
        }
    }
}
