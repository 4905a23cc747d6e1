/*
 * Turns one itinerary search response in JSON into an ItinerariesSearchResult. parseResult fills
 * the session and image metadata, the carriers and agents, then the filter statistics, then the
 * quotes and last the itineraries. Quotes come before itineraries because pricing options look
 * quotes up by id. Quote requests map each quote to its agent, and legs from both directions share
 * one map keyed by id. Each itinerary's pricing options put the cheapest priced option first,
 * preferring a mobile-optimised one on a tie. Itineraries with a non-flight leg or a zero price
 * are left out.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

import com.solvito.util.Logger;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.JsonFields;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.filterStats.CarrierStats;
import net.brasaro.android.api.model.filterStats.FilterStats;
import net.brasaro.android.api.model.filterStats.ItineraryLegStats;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.api.model.routedate.AirlineBasedPricingOption;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.model.routedate.ItineraryLeg;
import net.brasaro.android.api.model.routedate.PricingOption;
import net.brasaro.android.api.model.routedate.Quote;
import net.brasaro.android.api.model.routedate.QuoteBasedPricingOption;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;

public class SearchResultParser extends ResultParser
{
	private static final String TAG = Logger.buildTag("SkyscannerSearch", SearchResultParser.class);

	@Override public final SearchResult parseResult(final JsonNode json) throws IOException
	{
		ItinerariesSearchResult result = new ItinerariesSearchResult();

		String sessionKey = JsonFields.getString(json, "SessionKey");
		String websiteDeeplinkUrl = JsonFields.getString(json, "WebsiteDeeplinkUrl");

		// Both image base URLs stay null when the ImageUrls object is absent.
		String carriersImageUrl = null;
		String agentsImageUrl = null;

		JsonNode imageUrls = json.get("ImageUrls");
		if (imageUrls != null)
		{
			carriersImageUrl = JsonFields.getString(imageUrls, "Carriers");
			agentsImageUrl = JsonFields.getString(imageUrls, "Agents");
		}

		result.getMetadata().setSessionId(sessionKey);
		result.getMetadata().setDeepLinkUrl(websiteDeeplinkUrl);
		result.getMetadata().setCarrierImageBaseUrl(carriersImageUrl);
		result.getMetadata().setAgentImageBaseUrl(agentsImageUrl);

		// The carrier stats, quote request and pricing option steps below read the metadata's
		// carrier and agent maps, so these calls come first.
		parseCarriers(json, result.getMetadata());
		parseAgents(json, result.getMetadata());

		JsonNode statsNode = json.get("Stats");

		// A missing Stats node gives all-zero leg stats and empty carrier and station lists, never
		// null.
		ItineraryLegStats outboundLegStats = parseLegStats(statsNode != null ? statsNode.get("OutboundLegStats") : null);
		ItineraryLegStats inboundLegStats = parseLegStats(statsNode != null ? statsNode.get("InboundLegStats") : null);
		JsonNode carrierStatsNode = statsNode != null ? statsNode.get("CarrierStats") : null;
		Map<String, Carrier> carrierMap = result.getMetadata().getCarriers();
		List<CarrierStats> carrierStats = new ArrayList<CarrierStats>();
		if (carrierStatsNode != null)
		{
			Iterator<String> iterator = carrierStatsNode.getFieldNames();
			while (iterator.hasNext())
			{
				String id = iterator.next();
				// "UNKNOWN" entries get no CarrierStats at all.
				if (!id.equals("UNKNOWN"))
				{
					// Any id other than "MULTI" that is absent from the map still produces a
					// CarrierStats, with a null carrier.
					Carrier carrier = carrierMap.get(id);
					if (carrier == null && id.equals("MULTI"))
					{
						// synthesise a carrier for "MULTI" when the carrier map has none
						carrier = new Carrier(id, AppSettings.getMultipleCarriersName(), null, false);
						// add it to the carrierMap
						carrierMap.put(id, carrier);
					}

					JsonNode carrierStat = carrierStatsNode.get(id);
					if (carrierStat != null)
					{
						int directCount = JsonFields.getIntValue(carrierStat, "DirectCount");
						int indirectCount = JsonFields.getIntValue(carrierStat, "IndirectCount");
						// The price is read as a double and narrowed to float, the same way quote
						// prices are.
						float cheapestPrice = (float) JsonFields.getDouble(carrierStat, "CheapestPrice");
						carrierStats.add(new CarrierStats(carrier, directCount, indirectCount, cheapestPrice));
					}
				}
			}
		}

		// parsePlaces returns an empty list when statsNode is null.
		List<Place> originStations = parsePlaces(statsNode, "OriginStations");
		List<Place> destinationStations = parsePlaces(statsNode, "DestinationStations");
		result.setFilterStats(
				new FilterStats(outboundLegStats, inboundLegStats, carrierStats, originStations, destinationStations));

		// must parse quotes before itineraries
		Map<String, Quote> quotes = parseQuotes(json, result);
		parseItineraries(json, result, quotes);

		return result;
	}

	private static Map<String, Quote> parseQuotes(JsonNode json, ItinerariesSearchResult result)
	{
		int totalQuoteRequests;
		int finishedQuoteRequests;

		// Starts false, and any request in this response whose live update is still in progress
		// sets it true.
		result.setMoreResultsPending(false);
		Map<String, Agent> agents = new HashMap<String, Agent>();

		JsonNode quoteRequestArray = json.get("QuoteRequests");
		if (quoteRequestArray != null)
		{
			totalQuoteRequests = 0;
			finishedQuoteRequests = 0;
			for (Iterator<JsonNode> iterator = quoteRequestArray.getElements(); iterator.hasNext(); )
			{
				JsonNode node = iterator.next();
				totalQuoteRequests++;
				String id = JsonFields.getString(node, "Id");
				String agentId = JsonFields.getString(node, "AgentId");
				boolean hasLiveUpdateInProgress = JsonFields.getBoolean(node, "HasLiveUpdateInProgress");
				if (hasLiveUpdateInProgress)
				{
					result.setMoreResultsPending(true);
				}
				else
				{
					finishedQuoteRequests++;
				}

				// Quote request ids are mapped to their agent. A request with an unknown agent id
				// gets no entry, so its quotes end up with a null agent.
				Agent agent = result.getMetadata().getAgents().get(agentId);
				if (agent != null)
				{
					agents.put(id, agent);
					if (agent.isCarrier())
					{
						result.getMetadata().addAirline(agent.getName());
					}

				}
			}
		}
		else
		{
			totalQuoteRequests = finishedQuoteRequests = 0;
		}

		// The stored total never shrinks. For example, with a stored total of 10 and 8 requests
		// listed here, removed becomes 2 and the total stays 10. Otherwise the total takes this
		// response's count.
		if (result.getTotalQuoteRequests() > totalQuoteRequests)
		{
			result.setRemovedQuoteRequests(result.getTotalQuoteRequests() - totalQuoteRequests);
		}
		else
		{
			result.setTotalQuoteRequests(totalQuoteRequests);
		}

		Map<String, Quote> quoteMap = new HashMap<String, Quote>();

		JsonNode quoteArray = json.get("Quotes");
		if (quoteArray != null)
		{
			for (Iterator<JsonNode> iterator = quoteArray.getElements(); iterator.hasNext(); )
			{
				JsonNode node = iterator.next();
				String id = JsonFields.getString(node, "Id");
				String quoteRequestId = JsonFields.getString(node, "QuoteRequestId");
				Date dateTime = parseDate(node, "RequestDateTime");
				float price = (float) JsonFields.getDouble(node, "Price");
				// The agent is null when the quote's request was not mapped above.
				Quote quote = new Quote(id, agents.get(quoteRequestId), dateTime, price);
				quoteMap.put(id, quote);
			}
		}

		String quotesLog = "Parsed " + quoteMap.size() + " quotes";

		// Removed requests count as finished in this tally; for example, 5 finished plus 2 removed
		// gives "Finished 7 of 10".
		String quoteRequestsLog = "Finished " + (finishedQuoteRequests + result.getRemovedQuoteRequests()) + " of "
								  + result.getTotalQuoteRequests() + " quote requests";

		return quoteMap;
	}

	private static void parseItineraries(final JsonNode json, final ItinerariesSearchResult result,
			final Map<String, Quote> quoteMap)
	{
		// Outbound and inbound legs share one map, so the inbound count is the growth in size. An
		// inbound id equal to an outbound one overwrites it: 3 outbound legs plus 2 inbound legs
		// with one shared id gives a size of 4 and an inbound count of 1.
		Map<String, ItineraryLeg> legMap = new HashMap<String, ItineraryLeg>(AppConfiguration.initialPageSize);

		parseItineraryLegs(json.get("OutboundItineraryLegs"), legMap, result.getMetadata().getCarriers());
		int outboundLegCount = legMap.size();
		String outboundLegsLog = "Parsed " + outboundLegCount + " outbound itinerary legs";

		parseItineraryLegs(json.get("InboundItineraryLegs"), legMap, result.getMetadata().getCarriers());
		int inboundLegCount = legMap.size() - outboundLegCount;
		String inboundLegsLog = "Parsed " + inboundLegCount + " inbound itinerary legs";

		Iterator<JsonNode> iterator;

		JsonNode itineraryArray = json.get("Itineraries");
		if (itineraryArray != null)
		{
			for (iterator = itineraryArray.getElements(); iterator.hasNext(); )
			{
				JsonNode node = iterator.next();
				String outboundLegId = JsonFields.getString(node, "OutboundLegId");
				String inboundLegId = JsonFields.getString(node, "InboundLegId");
				ItineraryLeg outboundLeg = legMap.get(outboundLegId);
				// A missing or unknown InboundLegId gives a null inbound leg, and the itinerary is
				// still kept.
				ItineraryLeg inboundLeg = legMap.get(inboundLegId);

				// Filtered when there is no outbound leg, or when either leg that is present is
				// not a Flight.
				boolean isFilteredOut = (outboundLeg == null) ||
										((outboundLeg != null) &&
										 (outboundLeg.getMode() != ItineraryLeg.Mode.Flight)) ||
										((inboundLeg != null) &&
										 (inboundLeg.getMode() != ItineraryLeg.Mode.Flight));

				if (!isFilteredOut && outboundLeg != null)
				{
					List<PricingOption> pricingOptions = parsePricingOptions(node.get("PricingOptions"), quoteMap,
							result.getMetadata().getAgents());

					boolean isMobileOptimisedSite = false;
					// parsePricingOptions never returns null. Its first entry is the chosen
					// cheapest priced option, or the first airline-based or zero-priced option
					// when none is priced.
					if (pricingOptions != null && pricingOptions.size() > 0)
					{
						PricingOption bestPricingOption = pricingOptions.get(0);
						isMobileOptimisedSite = hasTrustedAgent(bestPricingOption, quoteMap);
					}

					Itinerary itinerary = new Itinerary(
							outboundLeg,
							inboundLeg,
							pricingOptions,
							isMobileOptimisedSite);
					// skip itineraries which have price = 0.0
					if (itinerary.getPrice() > 0)
					{
						result.addItinerary(itinerary);
					}
				}
			}
		}

		// Counts every itinerary held by the result, not only those added by this call.
		String itinerariesLog = "Parsed " + result.getItineraryCount() + " itineraries";
	}

	// return true if the pricing option's agents are mobile optimised: all of them for a multi-ticket option,
	// at least one of them otherwise
	private static boolean hasTrustedAgent(final PricingOption pricingOption, final Map<String, Quote> quoteMap)
	{
		// Any option that is neither quote-based nor airline-based, and an airline option with a
		// null agent, yield false.
		boolean ret = false;

		if (pricingOption instanceof QuoteBasedPricingOption)
		{
			QuoteBasedPricingOption quoteBasedPricingOption = (QuoteBasedPricingOption) pricingOption;
			boolean anyMobileOptimised = false;
			boolean allMobileOptimised = true;
			for (Quote quote : quoteBasedPricingOption.getQuotes())
			{
				// A quote missing from the map, or one without an agent, forces the all-test false
				// and ends the loop; anything seen before it still counts for the any-test. With
				// agents [mobile, not mobile], a multi-ticket option gives false and a
				// single-ticket option gives true.
				Quote coachQuote = quoteMap.get(quote.getId());
				if (coachQuote == null)
				{
					allMobileOptimised = false;
					break;
				}

				Agent agent = coachQuote.getAgent();
				if (agent == null)
				{
					allMobileOptimised = false;
					break;
				}

				anyMobileOptimised |= agent.isMobileOptimisedSite();
				allMobileOptimised &= agent.isMobileOptimisedSite();
			}

			ret = quoteBasedPricingOption.isMultiTicket() ? allMobileOptimised : anyMobileOptimised;
		}
		else if (pricingOption instanceof AirlineBasedPricingOption)
		{
			AirlineBasedPricingOption airlineBasedPricingOption = (AirlineBasedPricingOption) pricingOption;
			if (airlineBasedPricingOption.getAgent() != null)
			{
				ret = airlineBasedPricingOption.getAgent().isMobileOptimisedSite();
			}
		}

		return ret;
	}

	private static void parseItineraryLegs(final JsonNode arrayNode, final Map<String, ItineraryLeg> legs,
			final Map<String, Carrier> carriers)
	{
		if (arrayNode != null)
		{
			for (Iterator<JsonNode> iterator = arrayNode.getElements(); iterator.hasNext(); )
			{
				JsonNode node = iterator.next();
				String id = JsonFields.getString(node, "Id");
				String originStation = JsonFields.getString(node, "OriginStation");
				String destinationStation = JsonFields.getString(node, "DestinationStation");
				String modeStr = JsonFields.getString(node, "Mode");
				Date departureDateTime = parseDate(node, "DepartureDateTime");
				Date arrivalDateTime = parseDate(node, "ArrivalDateTime");
				int durationMins = JsonFields.getIntValue(node, "Duration");
				int stopCount = JsonFields.getIntValue(node, "StopsCount");
				// Long.valueOf throws NumberFormatException for a null or non-numeric station id,
				// which aborts the whole parse.
				Place fromPlace = Place.findById(Long.valueOf(originStation));
				Place toPlace = Place.findById(Long.valueOf(destinationStation));

				// Marketing carrier ids are resolved against the metadata carrier map.
				List<Carrier> carrierList = parseCarrierList(node, "MarketingCarrierIds", carriers);

				ItineraryLeg leg = new ItineraryLeg(id, fromPlace, toPlace, departureDateTime, arrivalDateTime,
						durationMins, stopCount, carrierList, modeStr);

				// A repeated id replaces the earlier leg.
				legs.put(id, leg);
			}
		}
	}

	private static List<PricingOption> parsePricingOptions(final JsonNode arrayNode, final Map<String, Quote> quotes,
			final Map<String, Agent> agents)
	{
		// A LinkedList, because sortPricingOptions removes an element and inserts it at the front.
		List<PricingOption> trustedAgentPricingOptions = new LinkedList<PricingOption>();
		// Holds airline-based and zero-priced quote options, which are appended unsorted after the
		// priced ones, in arrival order.
		List<PricingOption> untrustedAgentPricingOptions = new ArrayList<PricingOption>();

		if (arrayNode != null)
		{
			for (Iterator<JsonNode> iterator = arrayNode.getElements(); iterator.hasNext(); )
			{
				JsonNode node = iterator.next();
				boolean isAirlineBased = JsonFields.getBoolean(node, "IsAirlineBased");
				String agentId = JsonFields.getString(node, "AgentId");
				String[] quoteIds = JsonFields.getStringArray(node, "QuoteIds");
				boolean isMultiTicket = JsonFields.getBoolean(node, "IsMultiTicket");

				if (isAirlineBased)
				{
					// QuoteIds are ignored for airline-based options; the agent is null when the
					// AgentId is unknown.
					Agent agent = agents.get(agentId);
					AirlineBasedPricingOption airlineBasedPricingOption = new AirlineBasedPricingOption(agent);
					untrustedAgentPricingOptions.add(airlineBasedPricingOption);
				}
				else if (quoteIds != null)
				{
					// Options that are neither airline-based nor carry QuoteIds are dropped.
					List<Quote> quoteList = new ArrayList<Quote>();
					for (String id : quoteIds)
					{
						quoteList.add(quotes.get(id));
					}
					// An option naming an unknown quote cannot be priced, so it is dropped like one
					// without QuoteIds.
					if (quoteList.contains(null))
					{
						continue;
					}
					QuoteBasedPricingOption pricingOption = new QuoteBasedPricingOption(quoteList, isMultiTicket);

					// options priced at 0.0 go after the priced ones
					if (pricingOption.getPrice() == 0.0f)
					{
						untrustedAgentPricingOptions.add(pricingOption);
					}
					else
					{
						trustedAgentPricingOptions.add(pricingOption);
					}
				}
			}
		}

		// Only the cheapest option moves to the front; the rest keep their arrival order.
		sortPricingOptions(trustedAgentPricingOptions, quotes);
		trustedAgentPricingOptions.addAll(untrustedAgentPricingOptions);

		return trustedAgentPricingOptions;
	}

	private static void sortPricingOptions(List<PricingOption> trustedAgentPricingOptions,
			final Map<String, Quote> quotes)
	{
		if (trustedAgentPricingOptions != null)
		{
			// Find the cheapest pricing option, but preferring mobile optimised when prices are equal
			PricingOption trustedAgentOption = null;
			boolean trustedOptionIsMobileOptimised = false;
			for (PricingOption option : trustedAgentPricingOptions)
			{
				boolean optionIsMobileOptimised = hasTrustedAgent(option, quotes);
				// The strict less-than keeps the first of equally priced options unless a later
				// one is mobile-optimised and the current choice is not. With prices 120 (not
				// mobile), 100 (not mobile) and 100 (mobile), the third option is chosen.
				if (trustedAgentOption == null || option.getPrice() < trustedAgentOption.getPrice() ||
					(option.getPrice() == trustedAgentOption.getPrice() && optionIsMobileOptimised
					 && !trustedOptionIsMobileOptimised))
				{
					trustedAgentOption = option;
					trustedOptionIsMobileOptimised = optionIsMobileOptimised;
				}
			}

			if (trustedAgentOption != null)
			{
				// move it to the front of the list unless it is already there
				int index = trustedAgentPricingOptions.indexOf(trustedAgentOption);
				if (index != 0)
				{
					// remove(int) is used with the found index, so only that position is taken out
					// before the option is reinserted at 0.
					trustedAgentPricingOptions.remove(index);
					trustedAgentPricingOptions.add(0, trustedAgentOption);
				}
			}
		}
	}

	private static ItineraryLegStats parseLegStats(final JsonNode node)
	{
		// Missing stats count as zero, as missing fields do.
		if (node == null)
		{
			return new ItineraryLegStats(0, 0, 0, 0, 0, 0);
		}
		// Fields that are absent read as zero through JsonFields.
		int directCount = JsonFields.getIntValue(node, "DirectCount");
		int indirectCount = JsonFields.getIntValue(node, "IndirectCount");
		int multiTicketCount = JsonFields.getIntValue(node, "MultiTicketCount");
		int totalCount = JsonFields.getIntValue(node, "TotalCount");
		int minDuration = JsonFields.getIntValue(node, "MinDuration");
		int maxDuration = JsonFields.getIntValue(node, "MaxDuration");

		return new ItineraryLegStats(directCount, indirectCount, multiTicketCount, totalCount, minDuration,
				maxDuration);
	}

	private static List<Place> parsePlaces(final JsonNode node, final String tag)
	{
		List<Place> places = new ArrayList<Place>();
		if (node != null)
		{
			// Ids with no matching Place are skipped, while a non-numeric id throws
			// NumberFormatException.
			String[] ids = JsonFields.getStringArray(node, tag);
			if (ids != null)
			{
				for (String id : ids)
				{
					Place place = Place.findById(Long.valueOf(id));
					if (place != null)
					{
						places.add(place);
					}
				}
			}
		}
		return places;
	}
}
