/*
 * Collects browse quotes for a date range into an outbound calendar and an inbound calendar, then
 * picks the cheapest dates for display. addQuote files each quote under a departure date, puts
 * return quotes into both calendars, and keeps counts and the range of return prices.
 * filterTopResults prices every accepted date or date pair and keeps the three cheapest.
 * buildResultItemSummaries turns those entries into summaries, each carrying a search patch for
 * its dates.
 */
package net.brasaro.android.api.searchresults;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.AbstractBrowseQuote;
import net.brasaro.android.api.model.destinations.BrowseCalendar;
import net.brasaro.android.api.model.destinations.CalendarBrowseDatePair;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.OneWayBrowseQuote;
import net.brasaro.android.api.model.destinations.ReturnBrowseQuote;

public class CalendarBrowseSearchResult extends SearchResult {

	private BrowseCalendar outboundCalendar;
	private BrowseCalendar inboundCalendar;
	/**
	 * Starts at the extremes so that the first return quote sets both bounds.
	 */
	private double lowestReturnQuotePrice = Double.MAX_VALUE;
	private double highestReturnQuotePrice = 0;
	private int quoteCount = 0;
	private int outboundQuoteCount = 0;
	private int inboundQuoteCount = 0;
	private boolean outboundFocusHasPendingResults = false;
	private boolean inboundFocusHasPendingResults = false;
	private boolean directOnly = false;

	/**
	 * Both calendars share a start date and a span, which makes slot index comparisons between
	 * them in filterTopResults meaningful.
	 */
	public CalendarBrowseSearchResult(Date startDate, int span, boolean directOnly) {
		outboundCalendar = new BrowseCalendar(startDate, span);
		inboundCalendar = new BrowseCalendar(startDate, span);
		this.directOnly = directOnly;
	}

	public final BrowseCalendar getOutboundCalendar() {
		return outboundCalendar;
	}

	public final BrowseCalendar getInboundCalendar() {
		return inboundCalendar;
	}

	public final boolean isOutboundFocusHasPendingResults() {
		return outboundFocusHasPendingResults;
	}

	public final void setOutboundFocusHasPendingResults(boolean outboundFocusHasPendingResults) {
		this.outboundFocusHasPendingResults = outboundFocusHasPendingResults;
	}

	public final boolean isInboundFocusHasPendingResults() {
		return inboundFocusHasPendingResults;
	}

	public final boolean isOutboundLoading() {
		return outboundFocusHasPendingResults;
	}

	public final boolean isInboundLoading() {
		return inboundFocusHasPendingResults;
	}

	public final void setInboundFocusHasPendingResults(boolean inboundFocusHasPendingResults) {
		this.inboundFocusHasPendingResults = inboundFocusHasPendingResults;
	}

	/**
	 * When directOnly is set, quotes that are not direct are dropped and counted nowhere. Outbound
	 * and inbound quotes must be OneWayBrowseQuote, and both are filed by their outbound departure
	 * date. A return quote adds one to the total and one to each side count. A quote of any other
	 * type still increments quoteCount.
	 */
	public final void addQuote(AbstractBrowseQuote quote) {
		if (!directOnly || quote.isDirect()) {
			if (quote.getType() == AbstractBrowseQuote.Type.Outbound) {
				outboundCalendar.addQuote(quote, ((OneWayBrowseQuote)quote).getOutboundDepartureDate().getDate());
				outboundQuoteCount++;
			} else if (quote.getType() == AbstractBrowseQuote.Type.Inbound) {
				inboundCalendar.addQuote(quote, ((OneWayBrowseQuote)quote).getOutboundDepartureDate().getDate());
				inboundQuoteCount++;
			} else if (quote.getType() == AbstractBrowseQuote.Type.Return) {
				// Example: return quotes priced 90, 150 and 60 leave the lowest at 60 and the
				// highest at 150.
				if (quote.getPrice() > highestReturnQuotePrice) {
					highestReturnQuotePrice = quote.getPrice();
				}
				if (quote.getPrice() < lowestReturnQuotePrice) {
					lowestReturnQuotePrice = quote.getPrice();
				}
				ReturnBrowseQuote browseQuote = (ReturnBrowseQuote) quote;
				outboundCalendar.addQuote(browseQuote, browseQuote.getOutboundDepartureDate().getDate());
				inboundCalendar.addQuote(browseQuote, browseQuote.getInboundDepartureDate().getDate());
				outboundQuoteCount++;
				inboundQuoteCount++;
			}
			quoteCount++;
		}
	}

	@Override
	public final int getResultCount() {
		return quoteCount;
	}

	@Override
	public String toString() {
		return "Calendar search result with " + quoteCount + " quotes for outbound " +
			   outboundCalendar + " and inbound" + inboundCalendar;
	}

	/**
	 * Expects each element to be a Map.Entry from a date pair to a price, as filterTopResults
	 * returns them. A null list gives null. The label is the outbound date's display string, the
	 * price is rounded up, and the patch sets only the two dates.
	 */
	@Override
	public final List<ResultItemSummary> buildResultItemSummaries(List patches, Search search) {
		List<ResultItemSummary> result = null;

		if (patches != null) {
			result = new ArrayList<ResultItemSummary>(patches.size());
			for (Object obj : patches) {
				Map.Entry<CalendarBrowseDatePair, Double> entry =
						(Map.Entry<CalendarBrowseDatePair, Double>) obj;
				FlexibleDateSkyscanner outbound = new FlexibleDateSkyscanner(entry.getKey().getOutboundDate());
				FlexibleDateSkyscanner inbound = entry.getKey().getInboundDate() != null ?
						new FlexibleDateSkyscanner(entry.getKey().getInboundDate()) :
						null;
				SearchPatch patch = new SearchPatch(null, null, outbound, inbound);
				result.add(new ResultItemSummary(outbound.toDisplayString(), Math.ceil((entry.getValue())), patch));
			}
		}

		return result;
	}

	/**
	 * Returns null when the outbound calendar is missing or has no slots. Otherwise it returns at
	 * most three entries in ascending price order.
	 */
	@Override
    public final List filterTopResults(AbstractResultItemFilter filter, Search search) {
		List result = null;

		if (outboundCalendar != null && !outboundCalendar.getSlots().isEmpty()) {
			Map<CalendarBrowseDatePair, Double> prices = new HashMap<CalendarBrowseDatePair, Double>();
			// Each outbound day that has a cheapest quote is paired with every inbound day at the
			// same or a later slot index. A two-day calendar therefore yields at most the pairs
			// (0,0), (0,1) and (1,1).
			if (search.isRoundTrip()) {
				int outboundSlotIndex = 0;
				for (BrowseCalendar.CalendarDaySlot outboundSlot : outboundCalendar.getSlots()) {
					if (outboundSlot == null || outboundSlot.getCheapestQuote() == null) {
						outboundSlotIndex++;
						continue;
					}
					int inboundSlotIndex = 0;
					for (BrowseCalendar.CalendarDaySlot inboundSlot : inboundCalendar.getSlots()) {
						if (inboundSlotIndex < outboundSlotIndex || inboundSlot == null) {
							inboundSlotIndex++;
							continue;
						}
						FlexibleDateSkyscanner outboundDate = outboundCalendar.dateAtSlot(outboundSlotIndex);
						FlexibleDateSkyscanner inboundDate = inboundCalendar.dateAtSlot(inboundSlotIndex);
						CalendarBrowseDatePair pair = new CalendarBrowseDatePair(outboundDate, inboundDate);
						if ((filter == null) || filter.accepts(pair)) {
							// Float.MAX_VALUE marks a missing price. A pair is kept when either
							// the return quote or the two cheapest one-way quotes give a real
							// price, and the lower of the two wins. Example: a return at 210.2
							// becomes 211, while one-ways at 99.5 and 100 sum to 199.5 and become
							// 200, so the pair is priced 200.
							double returnPrice = Float.MAX_VALUE;
							AbstractBrowseQuote returnQuote = outboundSlot.findReturnQuote(inboundDate.getDate(), 1);
							if (returnQuote != null) {
								returnPrice = Math.ceil(returnQuote.getPrice());
							}

							double splitPrice = Float.MAX_VALUE;
							AbstractBrowseQuote outboundQuote = outboundSlot.getCheapestOneWayQuote();
							AbstractBrowseQuote inboundQuote = inboundSlot.getCheapestOneWayQuote();
							if (outboundQuote != null && inboundQuote != null) {
								splitPrice = Math.ceil(outboundQuote.getPrice() + inboundQuote.getPrice());
							}

							if (returnPrice < Float.MAX_VALUE || splitPrice < Float.MAX_VALUE) {
								prices.put(pair, Math.min(returnPrice, splitPrice));
							}
						}
						inboundSlotIndex++;
					}
					outboundSlotIndex++;
				}
			} else {
				// One-way searches use only the outbound calendar, keyed by pairs with a null
				// inbound date, and only days with a one-way quote count.
				int outboundSlotIndex = 0;
				for (BrowseCalendar.CalendarDaySlot outboundSlot : outboundCalendar.getSlots()) {
					if (outboundSlot == null || outboundSlot.getCheapestOneWayQuote() == null) {
						outboundSlotIndex++;
						continue;
					}
					FlexibleDateSkyscanner outboundDate = outboundCalendar.dateAtSlot(outboundSlotIndex);
					CalendarBrowseDatePair pair = new CalendarBrowseDatePair(outboundDate, null);
					if ((filter == null) || filter.accepts(pair)) {
						double outboundPrice = Math.ceil(outboundSlot.getCheapestOneWayQuote().getPrice());
						prices.put(pair, outboundPrice);
					}
					outboundSlotIndex++;
				}
			}

			final int MAX_RESULTS = 3;
			int resultSize = Math.min(MAX_RESULTS, prices.size());

			// sort the entrySet based on the prices
			SortedSet<Map.Entry<CalendarBrowseDatePair, Double>> sortedEntrySet = new TreeSet<Map.Entry<CalendarBrowseDatePair, Double>>(new Comparator<Map.Entry<CalendarBrowseDatePair, Double>>() {
				// The date tie-break is needed because a TreeSet drops entries its comparator
				// calls equal. Without it, two date pairs at the same price would collapse into
				// one.
				@Override
				public int compare(Map.Entry<CalendarBrowseDatePair, Double> entry1, Map.Entry<CalendarBrowseDatePair, Double> entry2) {
					int compareVal = entry1.getValue().compareTo(entry2.getValue());

					if (compareVal == 0) {
						//if the prices are the same, compare the dates
						compareVal = entry1.getKey().compareTo(entry2.getKey());
					}

					return compareVal;
				}
			});

			sortedEntrySet.addAll(prices.entrySet());

			List<Map.Entry<CalendarBrowseDatePair, Double>> list = new ArrayList<Map.Entry<CalendarBrowseDatePair, Double>>(sortedEntrySet);

			// resultSize never exceeds the number of priced entries, so subList stays within
			// bounds when fewer than three dates were priced.
			result = list.subList(0, resultSize);
		}

		return result;
	}

}
