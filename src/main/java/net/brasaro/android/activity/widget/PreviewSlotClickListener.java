/*
 * Hides one preview result when its slot is tapped. The item at this slot's index in the results
 * holder joins the activity's exclusion filter, which is created from the current search on first
 * use. The slot's view is hidden, and the preview is redrawn from the fetched results without a
 * new search.
 */
package net.brasaro.android.activity.widget;

import android.view.View;

import net.brasaro.android.analytics.SearchEvents;
import net.brasaro.android.api.filters.ResultItemFilterFactory;
import net.brasaro.android.widget.ResultItemView;

	final class PreviewSlotClickListener implements View.OnClickListener
	{
		PreviewSlotClickListener(final PreviewResultsTask owner0, final int index0, final WidgetConfigurationActivity.ResultsHolder resultsHolder0)
		{
			owner = owner0;
			index = index0;
			resultsHolder = resultsHolder0;
		}

		@Override
		public void onClick(final View v)
		{
			WidgetConfigurationActivity activity = owner.activity;
			// When items is null nothing is excluded, but the slot is still hidden and the preview
			// redrawn.
			if (resultsHolder.items != null) {
				Object result = resultsHolder.items.get(index);
				if (activity.filter == null) {
					activity.filter = ResultItemFilterFactory.createFilter(activity.search);
				}
				activity.filter.exclude(result);
				SearchEvents.trackHiddenResult(activity.filter, activity.search);
			}
			if (activity.previewResults != null) {
				for(ResultItemView resultView : activity.previewResults) {
						if (resultView.getResultIndex() == index) {
							resultView.hideLayout();
						}
					}
				}
				activity.updatePreview(false);
		}
		
		private final PreviewResultsTask owner;
		private final int index;
		private final WidgetConfigurationActivity.ResultsHolder resultsHolder;
	}
