package net.brasaro.android.activity.widget;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

import net.brasaro.android.R;
import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.widget.ResultItemView;

	/**
	 * Builds the preview from the activity's last search result: the top results after the
	 * widget's filter, and their summaries, off the UI thread; then fills the three preview slots,
	 * each with a click listener that hides that slot's result, and the alert lines.
	 */
	final class PreviewResultsTask extends AsyncTask<Void, Void, WidgetConfigurationActivity.ResultsHolder>
	{
		PreviewResultsTask(final WidgetConfigurationActivity activity0)
		{
			activity = activity0;
			searchResult = activity0.searchResult;
			search = activity0.search;
			filter = activity0.filter;
		}

		@Override
		protected WidgetConfigurationActivity.ResultsHolder doInBackground(final Void... params)
		{
			WidgetConfigurationActivity.ResultsHolder resultsHolder = new WidgetConfigurationActivity.ResultsHolder();
			if (searchResult != null) {
				resultsHolder.items = searchResult.filterTopResults(filter, search);
				resultsHolder.summaries = searchResult.buildResultItemSummaries(resultsHolder.items, search);
			}
			return resultsHolder;
		}

		@Override
		protected void onPostExecute(final WidgetConfigurationActivity.ResultsHolder resultsHolder)
		{
			// Nothing to show until the preview search has delivered a result.
			if (searchResult == null) {
				return;
			}
			List<SearchResult.ResultItemSummary> summaries = resultsHolder.summaries;
			int count = summaries == null ? 0 : summaries.size();
			for (ResultItemView resultView : activity.previewResults) {
				int index = resultView.getResultIndex();
				SearchResult.ResultItemSummary summary = index < count ? summaries.get(index) : null;
				if (summary != null && summary.price >= Float.MAX_VALUE) {
					summary = null;
				}
				resultView.bind(activity, search, summary);
				resultView.getRemoveButton().setOnClickListener(new PreviewSlotClickListener(this, index, resultsHolder));
			}

			boolean pending = searchResult.isMoreResultsPending();
			boolean filtered = filter != null && filter.hasFilters();
			activity.previewProgressBar.setVisibility(pending ? View.VISIBLE : View.GONE);
			activity.resetButton.setVisibility(filtered ? View.VISIBLE : View.GONE);
			activity.alertTextA.setVisibility(View.GONE);
			activity.alertTextC.setVisibility(View.GONE);
			if (count > 0) {
				activity.alertTextB.setVisibility(View.GONE);
			} else {
				// Empty: still scanning, everything hidden by the filter, or no results at all.
				int message = R.string.widget_noresults;
				if (pending) {
					message = R.string.widget_scanning;
				} else if (filtered && searchResult.getResultCount() > 0) {
					message = R.string.widget_results_hidden;
				}
				activity.alertTextB.setVisibility(View.VISIBLE);
				activity.alertTextB.setText(activity.getString(message));
			}
		}

		final WidgetConfigurationActivity activity;
		private final SearchResult searchResult;
		private final Search search;
		private final AbstractResultItemFilter filter;
	}
