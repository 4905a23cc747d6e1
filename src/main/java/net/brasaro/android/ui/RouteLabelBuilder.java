/*
 * Builds the origin and destination labels for a Search, together with a position for each label
 * chosen by the search's current stage. Place names come from the place node type: a fixed label,
 * the supplied namer, or the node code inserted into a format pattern.
 */
package net.brasaro.android.ui;

import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;

/**
 * Builds route labels and their positions based on a search.
 */
public final class RouteLabelBuilder
{
    private final int firstValue;
    private final int secondValue;
    private final String anyCityLabel;
    private final String formatPattern;
    private final Func1<Place, String> placeNamer;

    public RouteLabelBuilder(int firstValue, int secondValue, String anyCityLabel, String formatPattern, Func1<Place,
            String> placeNamer)
    {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.anyCityLabel = anyCityLabel;
        this.formatPattern = formatPattern;
        this.placeNamer = placeNamer;
    }

    public final SearchLabels buildLabels(Search search)
    {
        String from;
        String to;
        // A null search gives null places, so both labels become anyCityLabel, and the stage
        // defaults to BrowseDestinationCountry.
        Place fromPlace = search == null ? null : search.getFrom();
        Place toPlace = search == null ? null : search.getTo();
        Search.Stage currentStage = search == null ? Search.Stage.BrowseDestinationCountry : search.getCurrentStage();
        to = placeName(toPlace);
        from = placeName(fromPlace);

        int fromPosition = 0;
        int toPosition = 0;

        // A null stage is treated as BrowseDestinationCountry. With firstValue 1 and secondValue
        // 2, BrowseOriginAirport gives from 1 and to 2, the destination stages give from 2 and to
        // 1, and any other stage leaves both at 0.
        switch (currentStage != null ? currentStage : Search.Stage.BrowseDestinationCountry)
        {
            default:
                break;

            case BrowseOriginAirport:
                fromPosition = firstValue;
                toPosition = secondValue;
                break;

            case BrowseDestinationCountry:
            case BrowseDestinationAirport:
                fromPosition = secondValue;
                toPosition = firstValue;
                break;
        }

        // SearchLabels takes the to position before the from position.
        return new SearchLabels(from, to, toPosition, fromPosition);
    }

    private String placeName(Place place)
    {
        // A null place or node type 17 gives anyCityLabel, types 12 and 11 go to placeNamer, and
        // every other type has its node code inserted into formatPattern.
        if (place == null || place.getNodeType() == 17)
        {
            return anyCityLabel;
        }
        else if ((place.getNodeType() == 12) || (place.getNodeType() == 11))
        {
            return placeNamer.call(place);
        }
        else
        {
            return String.format(formatPattern, place.getNodeCode());
        }
    }
}
