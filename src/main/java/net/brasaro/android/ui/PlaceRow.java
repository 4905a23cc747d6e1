/*
 * A list row that shows a Place: its name with the search query highlighted, an optional secondary
 * line, an optional distance and an icon chosen by node type. bind decides the icon, left indent,
 * secondary text and distance from getNodeType(); only types 11 and 12 get parent-based secondary
 * text, a distance and possibly an indent. bindCurrentLocation redraws the row as the current
 * location, reusing the place and query stored by the latest bind. setDivider toggles the row
 * divider.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.TruncatableTextView;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Place;

import unnamed.DateFormatter;
import unnamed.DisplayUtils;
import unnamed.PlaceUrls;

public class PlaceRow extends LinearLayout
{
	private Context context;
    private TextView countryView;
    /**
     * True only from bindCurrentLocation until the next bind.
     */
    private boolean currentLocation;
    private TextView distanceView;
    /**
     * Left indent of 20dp in pixels, computed once and used only for indented type 11 and 12 rows.
     */
    private final int indentPadding;
    private ImageView iconView;
    private TruncatableTextView nameView;
    private Place place;
    private String searchQuery;

    public PlaceRow(Context context1)
    {
    	this(context1, null);
        this.context = context1;
    }

    public PlaceRow(Context context1, AttributeSet attributeset)
    {
        super(context1, attributeset);
        currentLocation = false;
        context = context1;
        indentPadding = DisplayUtils.dpToPx(20, context1);
        // Inflated without a parent and added with -1 and -2, meaning match-parent width and
        // wrap-content height.
        View view = LayoutInflater.from(context1).inflate(R.layout.destination_row, null);
        addView(view, new android.view.ViewGroup.LayoutParams(-1, -2));
        nameView = (TruncatableTextView)view.findViewById(R.id.destination_row_name);
        countryView = (TextView)view.findViewById(R.id.destination_row_country);
        distanceView = (TextView)view.findViewById(R.id.destination_row_distance);
        iconView = (ImageView)view.findViewById(R.id.destination_row_image);
    }

    public final boolean isCurrentLocation()
    {
        return currentLocation;
    }

    /**
     * The first flag shows the secondary line and the second the distance; the visibility set here
     * is read later as those switches.
     */
    public final void bind(Place place1, boolean flag, boolean flag1, String s)
    {
        int i = R.drawable.destination_icon_everywhere;
        currentLocation = false;
        countryView.setVisibility(flag ? View.VISIBLE : View.GONE);
        distanceView.setVisibility(flag1 ? View.VISIBLE : View.GONE);
        place = place1;
        searchQuery = s;
        // Clears text from any place shown before, so reused rows keep no stale values.
        nameView.setText("");
        countryView.setText("");
        distanceView.setText("");
        Context context1 = getContext();
        Spanned spanned = null;
        String distanceText;
        int padding;
        switch (place.getNodeType())
        {
        case 11:
        case 12:
            {
                // Only type 11 and 12 places can be indented, and only when isIndentRequired is
                // true.
                if (place.isIndentRequired())
                {
                    padding = indentPadding;
                } else
                {
                    padding = 0;
                }
                // Secondary text starts from the parent's display name; unless the parent is type
                // 15, the grandparent's name follows a comma, so parent A and grandparent B give
                // "A, B".
                Place parent = Place.findById(place.parentId);
                String parentName = parent.getDisplayName();
                if (parent.nodeType != 15)
                {
                    Place grandParent = Place.findById(parent.parentId);
                    if (grandParent != null)
                    {
                        parentName = parentName.concat(", " + grandParent.getDisplayName());
                    }
                }
                spanned = DateFormatter.highlight(getContext(), parentName, searchQuery);
                distanceText = place.getFormattedDistance();
                // Type 12 gets the city icon and type 11 the airport icon.
                i = place.nodeType == 12 ? R.drawable.destination_icon_city : R.drawable.destination_icon_airport;
                break;
            }

        case 15:
            i = R.drawable.destination_icon_country;
            distanceText = null;
            padding = 0;
            break;

        // Types 17 and 18 keep the default everywhere icon set at the start of bind.
        case 17:
            distanceText = null;
            padding = 0;
            break;

        case 18:
            distanceText = null;
            padding = 0;
            break;

        // Any other type gets the airport icon and no distance.
        default:
            i = R.drawable.destination_icon_airport;
            distanceText = null;
            padding = 0;
            break;
        }
        setNameText(nameView, place, searchQuery);
        nameView.setPadding(padding, 0, 0, 0);
        countryView.setPadding(padding, 0, 0, 0);
        // Written only when requested; for types other than 11 and 12 the text is null.
        if (distanceView.getVisibility() == View.VISIBLE)
        {
            distanceView.setText(distanceText);
        }
        // Shown only when requested and non-empty; for types other than 11 and 12 spanned stays
        // null, so the line is hidden even when the flag is true.
        if (countryView.getVisibility() == View.VISIBLE && spanned != null && spanned.length() > 0)
        {
            countryView.setText(spanned);
            countryView.setVisibility(View.VISIBLE);
        } else
        {
            countryView.setVisibility(View.GONE);
        }
        iconView.setImageDrawable(context1.getResources().getDrawable(i));
    }

    public final void bindCurrentLocation()
    {
        // Visibility, padding and distance from the latest bind stay as they are; only the name,
        // secondary text and icon change.
        currentLocation = true;
        Context context1 = getContext();
        setNameText(nameView, place, null);
        // The secondary line gets the fixed string highlighted with the stored query, but it stays
        // hidden if the latest bind hid it.
        countryView.setText(DateFormatter.highlight(context1, context1.getResources().getString(R.string.widget_from_auto), searchQuery));
        iconView.setImageDrawable(context1.getResources().getDrawable(R.drawable.destination_icon_location_tracking));
    }

    public void setDivider(boolean flag)
    {
        findViewById(R.id.destination_row_divider).setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing for a null view and shows empty text for a null place; otherwise the highlight
     * color is converted to hex and passed with the query, which may be null, to formatPlaceRange.
     */
    private void setNameText(TruncatableTextView truncatabletextview, Place place1, String s)
    {
        if (truncatabletextview != null)
        {
            if (place1 == null)
            {
                truncatabletextview.setTruncatableText("");
            } else
            {
                int i = getContext().getResources().getColor(R.color.destination_search_highlight_normal);
                truncatabletextview.setTruncatableText(PlaceUrls.formatPlaceRange(place1, s, new ColorHexFormatter(i).toHex(), true));
            }
        }
    }


}
