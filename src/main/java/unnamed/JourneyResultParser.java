/*
 * Builds a JourneySearchResult from a Jackson tree. The answer's carriers and agents are parsed
 * into the result's own metadata first. Then come the scalar fields, the outbound and inbound
 * segments, and the booking options. Agent and carrier lookups use the constructor's metadata
 * first and that answer metadata second. With the filter state on, options whose agents are all
 * bookable are held back and then placed at the front, and the inherited cancelled flag stops
 * option parsing early.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import net.brasaro.android.api.JsonFields;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.model.journeydetails.ItinerarySeg;
import net.brasaro.android.api.model.journeydetails.JourneyBookingStatus;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.searchresults.JourneySearchResult;
import net.brasaro.android.api.searchresults.SearchResultMetadata;

/**
 * Parses the booking details of one itinerary: its segments and booking options. Agent and carrier
 * ids resolve against the itinerary search's metadata first, then against the answer's own lists.
 * With the mobile-sites filter on, options whose agents all have mobile sites come first.
 */
public final class JourneyResultParser extends ResultParser<JourneySearchResult> {

    /**
     * May be null; then only the answer's own agents and carriers are found, and the result's
     * agent image base URL is null.
     */
    private final SearchResultMetadata metadata;
    private final SearchFilterState filterState;

    public JourneyResultParser(SearchResultMetadata metadata, SearchFilterState filterState) {
        this.metadata = metadata;
        this.filterState = filterState;
    }

    @Override
    public final JourneySearchResult parseResult(JsonNode root) throws IOException {
        JourneySearchResult result = new JourneySearchResult();
        // The image base URL is taken only from the passed metadata, never from the answer.
        result.getMetadata().setAgentImageBaseUrl(metadata != null ? metadata.getAgentImageBaseUrl() : null);
        // Runs before segments and booking items are parsed, because findCarrier and findAgent
        // fall back to the maps of this same metadata object.
        parseCarriers(root, result.getMetadata());
        parseAgents(root, result.getMetadata());

        result.setId(JsonFields.getString(root, "Id"));
        result.setWebsiteDeepLinkUrl(JsonFields.getString(root, "WebsiteDeeplinkUrl"));
        result.setPendingCount(JsonFields.getIntValue(root, "PendingCount"));
        result.setHasCurrent(JsonFields.getBoolean(root, "HasCurrent"));
        result.setHasFailed(JsonFields.getBoolean(root, "HasFailed"));
        result.setHasNotAvailable(JsonFields.getBoolean(root, "HasNotAvailable"));
        result.setHasEstimated(JsonFields.getBoolean(root, "HasEstimated"));

        // A missing array gives no segments, since parseSegments returns an empty list for a null
        // node.
        for (ItinerarySeg seg : parseSegments(root.get("OutboundSegments"), result.getMetadata())) {
            result.addOutboundSegment(seg);
        }
        for (ItinerarySeg seg : parseSegments(root.get("InboundSegments"), result.getMetadata())) {
            result.addInboundSegment(seg);
        }

        List<ItineraryOption> mobileOptions = new ArrayList<ItineraryOption>();
        JsonNode optionsNode = root.get("BookingOptions");
        if (optionsNode != null) {
            // Checked before each option: after cancellation the options parsed so far are kept
            // and the rest are skipped, while the inner item loop always finishes the option in
            // progress.
            for (Iterator<JsonNode> options = optionsNode.getElements(); options.hasNext() && !cancelled; ) {
                JsonNode optionNode = options.next();
                List<ItineraryBookingItem> items = new ArrayList<ItineraryBookingItem>();
                JsonNode itemsNode = optionNode.get("BookingItems");
                if (itemsNode != null) {
                    for (Iterator<JsonNode> itemNodes = itemsNode.getElements(); itemNodes.hasNext(); ) {
                        items.add(parseBookingItem(itemNodes.next(), result.getMetadata()));
                    }
                }
                ItineraryOption option = new ItineraryOption(
                        JourneyBookingStatus.fromString(JsonFields.getString(optionNode, "Status")),
                        JsonFields.getBoolean(optionNode, "IsAirlineBased"),
                        items,
                        JsonFields.getString(optionNode, "BookingDeeplinkUrl"));
                // Example: options A (bookable), B and C (bookable) with the filter on give
                // mobileOptions [A, C] and result options [B], which the loop below turns into [A,
                // C, B].
                if (filterState.getFiltered() && option.allAgentsBookable()) {
                    mobileOptions.add(option);
                } else {
                    result.addItineraryOption(option);
                }
            }
        }
        // Inserted last to first, so the mobile options keep the answer's order at the front.
        for (int i = mobileOptions.size() - 1; i >= 0; i--) {
            result.insertItineraryOptionAtFront(mobileOptions.get(i));
        }

        return result;
    }

    private List<ItinerarySeg> parseSegments(JsonNode arrayNode, SearchResultMetadata answerMetadata) {
        List<ItinerarySeg> segments = new ArrayList<ItinerarySeg>();
        if (arrayNode != null) {
            for (Iterator<JsonNode> nodes = arrayNode.getElements(); nodes.hasNext(); ) {
                JsonNode node = nodes.next();
                // Stations resolve through findPlace and the marketing carrier through
                // findCarrier, so a non-numeric station id makes Long.valueOf throw
                // NumberFormatException, which is not caught here.
                segments.add(new ItinerarySeg(
                        findPlace(JsonFields.getString(node, "OriginStation")),
                        findPlace(JsonFields.getString(node, "DestinationStation")),
                        parseDate(node, "DepartureDateTime"),
                        parseDate(node, "ArrivalDateTime"),
                        JsonFields.getIntValue(node, "Duration"),
                        findCarrier(JsonFields.getString(node, "MarketingCarrierId"), answerMetadata),
                        JsonFields.getString(node, "FlightNumber")));
            }
        }
        return segments;
    }

    private ItineraryBookingItem parseBookingItem(JsonNode node, SearchResultMetadata answerMetadata) {
        Date minQuoteDateTime = parseDate(node, "MinQuoteDateTime");
        // Price and AlternativePrice are read as doubles and narrowed to float.
        ItineraryBookingItem item = new ItineraryBookingItem(
                JourneyBookingStatus.fromString(JsonFields.getString(node, "Status")),
                (float) JsonFields.getDouble(node, "Price"),
                JsonFields.getString(node, "AlternativeCurrency"),
                (float) JsonFields.getDouble(node, "AlternativePrice"),
                minQuoteDateTime,
                JsonFields.getString(node, "DeeplinkUrl"),
                findAgent(JsonFields.getString(node, "AgentId"), answerMetadata));
        // Stations and departure times for each leg are set after construction, and a missing
        // station field gives null through findPlace.
        item.setOutboundOrigin(findPlace(JsonFields.getString(node, "OutboundOriginStation")));
        item.setOutboundDestination(findPlace(JsonFields.getString(node, "OutboundDestinationStation")));
        item.setOutboundDepartureDateTime(parseDate(node, "OutboundDepartureDateTime"));
        item.setInboundOrigin(findPlace(JsonFields.getString(node, "InboundOriginStation")));
        item.setInboundDestination(findPlace(JsonFields.getString(node, "InboundDestinationStation")));
        item.setInboundDepartureDateTime(parseDate(node, "InboundDepartureDateTime"));
        return item;
    }

    /**
     * Stations are place oids; a missing station gives null.
     */
    private static Place findPlace(String oid) {
        // A non-numeric oid makes Long.valueOf throw NumberFormatException, and Place.findById
        // decides what an unknown oid gives.
        return oid == null ? null : Place.findById(Long.valueOf(oid));
    }

    private Agent findAgent(String id, SearchResultMetadata answerMetadata) {
        // Example: an id found in both maps gives the itinerary search's agent, one found only in
        // the answer gives the answer's agent, and when both lookups give null so does this.
        Agent agent = metadata != null ? metadata.getAgents().get(id) : null;
        return agent != null ? agent : answerMetadata.getAgents().get(id);
    }

    private Carrier findCarrier(String id, SearchResultMetadata answerMetadata) {
        Carrier carrier = metadata != null ? metadata.getCarriers().get(id) : null;
        // Same precedence as findAgent, applied to each segment's marketing carrier.
        return carrier != null ? carrier : answerMetadata.getCarriers().get(id);
    }
}
