/*
 * Builds display strings for a Place based on its node type. formatPlace picks the plain name for
 * each handled type and returns null for the others. buildPlaceText wraps that name in optional
 * <t> and <b> tags, can pass it through TextHighlighter.highlight, and for types 11, 12 and 15
 * appends a city label or a code suffix. The three public text methods differ only in the flags
 * they pass to buildPlaceText.
 */
package unnamed;

import android.content.Context;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Place;

/**
 * Produces markup-style text for places: "<t>" and "<b>" wrappers, with "&nbsp;" as the separator
 * in bold output.
 */
public final class PlaceNameFormatter implements PlaceFormatter {

    private final Context context;

    public PlaceNameFormatter(Context context) {
        this.context = context;
    }

    @Override
    public final String formatPlace(Place place) {
        String placeName = null;
        switch (place.getNodeType()) {
            case 11:
            case 12:
            case 14:
            case 15:
                placeName = place.getDisplayName();
                break;
            case 17:
                placeName = context.getResources().getString(R.string.destination_everywhere);
                break;
            case 18:
                placeName = context.getResources().getString(R.string.destination_everywhere) + " - " + place.getDisplayName();
                break;
        }

        return placeName;
    }

    @Override
    public final String formatPlaceWithDetails(Place place, String searchText, String highlightColor, boolean includeTag) {
        // Bold is on for both the name and the city label, and a non-empty searchText is passed to
        // TextHighlighter.highlight together with the name.
        return buildPlaceText(place, searchText, highlightColor, includeTag, true, true);
    }

    @Override
    public final String getPlaceName(Place place) {
        // Example for a city of type 11: "<t>Name</t> (label)", with no bold and a plain space,
        // where label is R.string.city_any_label.
        return buildPlaceText(place, null, null, true, false, false);
    }

    @Override
    public final String getPlaceId(Place place) {
        // For the same city this gives "<t><b>Name</b></t>&nbsp;(label)"; the label is not bolded
        // because boldCityAnyLabel is false.
        return buildPlaceText(place, null, null, true, true, false);
    }

    private String buildPlaceText(Place place, String searchText, String highlightColor, boolean includeTag, boolean bold, boolean boldCityAnyLabel) {
        // A null place yields an empty string with no tags.
        if (place == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        if (includeTag) {
            sb.append("<t>");
        }
        // TextHighlighter.highlight runs only when DefaultUtilAdapter.isEmpty rejects searchText,
        // so getPlaceName and getPlaceId, which pass null, get the plain name.
        String placeName = DefaultUtilAdapter.isEmpty(searchText) ? formatPlace(place) : TextHighlighter.highlight(context, formatPlace(place), searchText, highlightColor);
        if (bold) {
            sb.append("<b>");
        }
        sb.append(placeName);
        if (bold) {
            sb.append("</b>");
        }
        if (includeTag) {
            sb.append("</t>");
        }

        // For type 15 with bold and tag on, the result is "<t><b>name</b></t>&nbsp;suffix". Types
        // 11 and 12 add a city label or code suffix instead.
        if (place.getNodeType() == 11 || place.getNodeType() == 12) {
            // Bold output separates the name and the suffix with &nbsp;, plain output with a
            // space.
            if (bold) {
                sb.append("&nbsp;");
            } else {
                sb.append(" ");
            }
            if (place.isCity()) {
                if (bold && boldCityAnyLabel) {
                    sb.append("<b>");
                }
                sb.append("(").append(context.getResources().getString(R.string.city_any_label)).append(")");
                if (bold && boldCityAnyLabel) {
                    sb.append("</b>");
                }
            } else {
                String placeCodeSuffix = place.getCodeSuffix().trim();
                // Only type 11 passes its code suffix to TextHighlighter.highlight, and only when
                // the whole code equals searchText in upper case; for example, searchText "abc"
                // matches code "ABC".
                if (place.nodeType == 11) {
                    final String placeCode = place.getCode();
                    if (searchText != null && placeCode.equals(searchText.toUpperCase())) {
                        placeCodeSuffix = TextHighlighter.highlight(context, placeCodeSuffix, placeCode, highlightColor);
                    }
                }
                sb.append(placeCodeSuffix);
            }
        } else if (place.getNodeType() == 15) {
            if (bold) {
                sb.append("&nbsp;");
            } else {
                sb.append(" ");
            }
            sb.append(place.getCodeSuffix().trim());
        }

        return sb.toString();
    }
}
