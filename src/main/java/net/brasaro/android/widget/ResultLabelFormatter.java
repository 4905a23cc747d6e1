/*
 * Builds the two text lines of a widget result from the search's current stage and the result's
 * search patch. buildRouteText picks the main label from the first part of the patch that is set,
 * checking places, then dates, then a carrier. buildSublabel picks a prefix ending in a colon: a
 * "to" or "from" string, or the trip length in days.
 */
package net.brasaro.android.widget;

import android.content.Context;

import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.util.DateUtils;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.searchresults.SearchResult;

import unnamed.DateFormatUtils;
import unnamed.PlaceUrls;

public final  class ResultLabelFormatter {

	private static final ResultLabelFormatter instance = new ResultLabelFormatter();
	
	private ResultLabelFormatter() {
	}
	
	/**
	 * When both places are set, the stage decides: either destination-browsing stage shows the
	 * destination, and any other stage shows the origin. When only one place is set, that place is
	 * shown whatever the stage. A patch with none of the four fields set yields an empty string.
	 */
	public static String buildRouteText(Search currentSearch, SearchResult.SearchPatch searchPatch) {
		String result = "";

		if (searchPatch.destination != null || searchPatch.origin != null) {
			result = PlaceUrls.formatPlace(
					searchPatch.destination != null && searchPatch.origin != null
							// Both set: destination view when browsing destinations, else origin view
							? (currentSearch.getCurrentStage() == Search.Stage.BrowseDestinationAirport
									|| currentSearch.getCurrentStage() == Search.Stage.BrowseDestinationCountry
									? searchPatch.destination
									: searchPatch.origin)
							: searchPatch.destination != null ? searchPatch.destination : searchPatch.origin);
		} else if (searchPatch.inDate != null || searchPatch.outDate != null) {
			// An out date with an in date gives "<out> - <in>", and an out date alone gives just
			// the out date. An in date alone matches neither branch, so the label is empty.
			StringBuilder s = new StringBuilder();

			if (searchPatch.inDate != null && searchPatch.outDate != null) {
				appendDate(s, searchPatch.outDate);
				s.append(" - ");
				appendDate(s, searchPatch.inDate);
			} else if (searchPatch.outDate != null) {
				appendDate(s, searchPatch.outDate);
			}

			result = s.toString();
		} else if (searchPatch.carrierToInclude != null) {
			result = searchPatch.carrierToInclude.getName();
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * The result is never null: every stage branch assigns a string, with "" as the fallback.
	 */
	public static String buildSublabel(Context context, Search currentSearch, SearchResult.ResultItemSummary singleton) {
		String result = "";

		switch (currentSearch.getCurrentStage()) {
		case BrowseDestinationCountry:
		case BrowseDestinationAirport:
			result = context.getString(R.string.widget_result_to);
			break;
		case BrowseCalendar:
			// A trip length needs both dates, and it is only computed when the out date's window
			// is a single day; month windows give no sublabel.
			if (singleton.searchPatch.inDate == null || singleton.searchPatch.outDate == null) {
				result = "";
			} else if (singleton.searchPatch.outDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowDay) {
				// Counts the days from the out date to the in date. For example, an out date on
				// the 3rd and an in date on the 10th give 7.
				long days = DateUtils.countDaysBetween(singleton.searchPatch.outDate.getDate(), singleton.searchPatch.inDate.getDate(),
						false);
				// 0 days uses the same-day string, 1 uses the singular format, and any other count
				// uses the plural format; the count is passed as the format argument.
				result = days == 0 ? context.getString(R.string.widget_result_same_day)
						: days == 1 ? String.format(context.getString(R.string.widget_result_day), days) : String.format(
								context.getString(R.string.widget_result_days), days);
			} else {
				result = "";
			}
			break;
		case BrowseOriginAirport:
			result = context.getString(R.string.widget_from);
			break;
		default:
			result = "";
			break;
		}

		// The colon is added only to a non-empty prefix, so an empty result stays empty and
		// ResultItemView can hide the sublabel.
		if (result.length() > 0)
			result += ":";

		return result;
	}

	/**
	 * Day windows are formatted as day-month and month windows as month-year. Any other window
	 * appends nothing, which can leave half of a date range blank.
	 */
	private static void appendDate(StringBuilder s, FlexibleDateSkyscanner date) {
		if (date.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowDay)
			s.append(DateFormatUtils.format(DateFormatType.DateFormatTypeDM, date.getDate()));
		else if (date.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowMonth)
			s.append(DateFormatUtils.format(DateFormatType.DateFormatTypeMY, date.getDate()));
	}
}
