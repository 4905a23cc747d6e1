/*
 * Renders one saved search as a list row, filled entirely from the object passed to setTag. A
 * Search shows route, cabin class, passengers and dates with plane icons. A SearchCriteriaImpl
 * shows route, a tail line with a prefix and passenger count, dates with time, its own icons and
 * the vertical type label. Clicks on the row and on its delete button both arrive in onClick and
 * are forwarded to an optional OnCellActionListener. setEnableDeletion toggles the delete button
 * independently of the tag.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;
import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.android.ui.ReorderListView;
import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.android.ui.TruncatableTextView;
import com.solvito.util.Logger;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.SearchCriteria;
import net.brasaro.android.api.model.SearchCriteriaImpl;

import unnamed.PlaceUrls;

/**
 * Acts as its own click listener for two views and keeps no model field: the displayed object
 * lives only in the view tag.
 */
public class SearchParametersCell extends LinearLayout implements View.OnClickListener, ReorderListView.Reorderable {

    /**
     * Callbacks receive the cell itself, so the caller can read its tag to find which search was
     * acted on.
     */
    public interface OnCellActionListener {
        void onDeleteClick(SearchParametersCell searchParametersCell);

        void onCellClick(SearchParametersCell cell);
    }

    private static final String logTag = Logger.buildTag("skyscanner", SearchParametersCell.class);

    private VerticalTextView searchTypeView;
    private TruncatableTextView routeText;
    private TextView cabinClassText;
    private PassengersSummary passengersSummary;
    private AutoResizeTextView departDateText;
    private AutoResizeTextView returnDateText;
    private TextView tailText;

    private OnCellActionListener searchCellListener;
    /**
     * Starts true, so the delete button is visible unless setEnableDeletion(false) is called; the
     * value survives later setTag calls because each rebind re-applies it.
     */
    private boolean deletionEnabled=true;
    private ImageView deleteButton;

    public SearchParametersCell(Context context) {
        this(context,null);
    }

    public SearchParametersCell(Context context,AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views directly under the cell, so the
        // findViewById calls below must run after it.
        LayoutInflater.from(getContext()).inflate(R.layout.search_parameters_cell, this);
        searchTypeView = (VerticalTextView)findViewById(R.id.search_type_vertical);
        routeText = (TruncatableTextView)findViewById(R.id.search_route);
        cabinClassText = (TextView)findViewById(R.id.search_summary_entry_cabin_class);
        passengersSummary = (PassengersSummary)findViewById(R.id.search_summary_entry_passengers);
        departDateText = (AutoResizeTextView)findViewById(R.id.search_summary_entry_depart_date);
        returnDateText = (AutoResizeTextView)findViewById(R.id.search_summary_entry_return_or_oneway_date);
        TextSizeSynchronizer.of(departDateText, returnDateText);
        tailText = (TextView)findViewById(R.id.search_tail_text);
        deleteButton = (ImageView)findViewById(R.id.delete_button);
        // Both the delete button and the whole cell route clicks to onClick, which compares the
        // source view with deleteButton to pick the callback.
        deleteButton.setOnClickListener(this);

        setOnClickListener(this);

    }

    /**
     * Overridden so that assigning the model as tag also binds it; super.setTag runs first because
     * the branches read the value back through getTag. A tag that is neither a Search nor a
     * SearchCriteriaImpl is stored without updating any view, so the previous content stays on
     * screen.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (getTag() instanceof Search) {
            final Search search = (Search)getTag();
            Context context = getContext();
            updateRoute(search.getFrom(), search.getTo());

            cabinClassText.setText(context.getString(search.getCabinClass().getStringId()));
            passengersSummary.setPassengers(search.getPassengers());

            ColorStateList stl = getResources().getColorStateList(R.color.text_default);
            departDateText.setTextColor(stl);
            returnDateText.setTextColor(stl);
            routeText.setTextColor(stl);
            // Search rows use the day-only date pattern; the other branch uses the pattern that
            // adds hours and minutes.
            updateDates(search, DateFormatType.DateFormatTypeEEEddMMMyyyy);
            updateDepartIcon(search);
            updateReturnIcon(search);

            updateDeleteVisibility();

            // Visibility is set on every bind because a cell can be rebound from one model type to
            // the other, and each branch hides what the other shows.
            passengersSummary.setVisibility(VISIBLE);
            cabinClassText.setVisibility(VISIBLE);
            searchTypeView.setVisibility(GONE);
            tailText.setVisibility(GONE);

        } else if (getTag() instanceof SearchCriteriaImpl) {
            final SearchCriteriaImpl cs = (SearchCriteriaImpl)getTag();
            Context context = getContext();

            updateRoute(cs.getFrom(), cs.getTo());

            // The tail line is prefix, colon, space and passenger count; for example a count of 30
            // becomes the prefix followed by ": 30".
            String tailInfoPrefix = context.getString(R.string.recentsearches_drivers_age);
            String tailText = tailInfoPrefix + ": " + cs.getPassengerCount();
            this.tailText.setText(tailText);

            ColorStateList stl = getResources().getColorStateList(R.color.text_car_hire_recent);
            departDateText.setTextColor(stl);
            returnDateText.setTextColor(stl);
            routeText.setTextColor(stl);
            updateDates(cs, DateFormatType.DateFormatTypeEEEddMMMyyyyHHmm);
            updateDepartIcon(cs);
            updateReturnIcon(cs);

            updateDeleteVisibility();

            passengersSummary.setVisibility(GONE);
            cabinClassText.setVisibility(GONE);
            searchTypeView.setVisibility(VISIBLE);
            this.tailText.setVisibility(VISIBLE);
        }
    }

    public void setEnableDeletion(boolean b) {
        deletionEnabled = b;
        updateDeleteVisibility();

    }

    public void setSearchCellListener(OnCellActionListener searchCellListener) {
        this.searchCellListener = searchCellListener;
    }

    /**
     * Round trips fill both date views. One-way searches put the departure date into the return
     * slot and make the depart view INVISIBLE, which keeps its space so the row does not shift.
     * Each date is formatted with the given pattern, and the any-day string is passed as the
     * fallback.
     */
    private void updateDates(SearchCriteria cs, DateFormatType dayDateFormat) {
        Context context = getContext();
        if (cs.isRoundTrip()){
            departDateText.setVisibility(VISIBLE);
            departDateText.setText(cs.getDepartureDate().formatWithFallback(context, R.string.searchscreen_date_anyday, dayDateFormat));
            returnDateText.setText(cs.getReturnDate().formatWithFallback(context, R.string.searchscreen_date_anyday, dayDateFormat));
        } else {
            departDateText.setVisibility(INVISIBLE);
            returnDateText.setText(cs.getDepartureDate().formatWithFallback(context, R.string.searchscreen_date_anyday, dayDateFormat));
        }
    }

    private void updateDepartIcon(SearchCriteria cs) {
        Drawable departIcon;
        if(cs instanceof Search){
            departIcon = getResources().getDrawable(R.drawable.searchresults_tableheader_plane_ne);
        }
        else{
            departIcon = getResources().getDrawable(R.drawable.ic_recents_car_pickup);
        }

        departDateText.setCompoundDrawablesWithIntrinsicBounds(departIcon, null, null, null);
    }

    private void updateReturnIcon(SearchCriteria cs) {

        Drawable returnIcon;

        if(cs instanceof Search){
            // A one-way Search shows its departure date in the return slot (see updateDates), so
            // that slot gets the same outbound plane icon as the depart view; round trips get the
            // opposite-direction icon.
            returnIcon = cs.isRoundTrip()?getResources().getDrawable(R.drawable.searchresults_tableheader_plane_nw):getResources().getDrawable(R.drawable.searchresults_tableheader_plane_ne);
        }
        else{
            returnIcon = getResources().getDrawable(R.drawable.ic_recents_car_dropoff);
        }

        returnDateText.setCompoundDrawablesWithIntrinsicBounds(returnIcon, null, null, null);
    }

    /**
     * Shows one line with only the origin when there is no destination, or when both places are
     * the same entity and the destination's node type is not 15. Otherwise it shows two lines,
     * origin and destination joined with an HTML <br>. from must be non-null, since isSameEntity
     * is called on it.
     */
    private void updateRoute(Place from, Place to) {
        if (to == null || (from.isSameEntity((Sqlite3DatabaseBaseEntity) to) && to.getNodeType() != 15)) {
            routeText.setLines(1);
            routeText.setTruncatableText(PlaceUrls.formatPlaceRange(from, null, null, true));
        } else {
            routeText.setLines(2);
            String routeString = PlaceUrls.formatPlaceRange(from, null, null,  true) + "<br>" + PlaceUrls.formatPlaceRange(to, null, null,  true);
            routeText.setTruncatableText(routeString);
        }
    }

    private void updateDeleteVisibility(){
        if(deletionEnabled){
            deleteButton.setVisibility(View.VISIBLE);
        }
        else{
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a listener is set. Any click source other than the delete button,
        // which here is the cell itself, counts as a cell click.
        if(searchCellListener!=null){
            if(v.equals(deleteButton)){
                searchCellListener.onDeleteClick(this);
            }
            else{
                searchCellListener.onCellClick(this);
            }
        }
    }

    public final void refreshPassengers() {
        passengersSummary.adjustBottomMargins();
    }
}
