/*
 * Holds the views of one result slot in the widget layout and fills them from a result summary.
 * The constructor finds the slot's container in the parent view, then finds the four child views
 * inside that container, using the IDs for the slot index. bind then sets the texts from
 * ResultLabelFormatter and ResultItemResources.formatPrice, or hides the whole slot when there is
 * no result.
 */
package net.brasaro.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.SearchResult;

public final class ResultItemView extends ResultItemResources {
	private int resultIndex;
	private TextView price;
	private TextView label;
	private TextView sublabel;
	private LinearLayout layout;
	private ImageView removeButton;
	
	/**
	 * The index should be 0-2, since other values map to ID 0. The container must be found in
	 * parentView first, because the child lookups search only inside it.
	 */
	public ResultItemView(int littleResultIndex, View parentView) {
		this.resultIndex = littleResultIndex;
		
		this.layout = (LinearLayout) parentView.findViewById(getLayoutId(littleResultIndex));
		this.sublabel = (TextView) this.layout.findViewById(getSublabelId(littleResultIndex));
		this.label = (TextView) this.layout.findViewById(getLabelId(littleResultIndex));
		this.price = (TextView) this.layout.findViewById(getPriceId(littleResultIndex));
		this.removeButton = (ImageView) this.layout.findViewById(getRemoveButtonId(littleResultIndex));	
	}
	
	/**
	 * A null result hides the whole slot rather than showing stale text. A non-null result makes
	 * the slot and its remove button visible again, undoing an earlier null bind or hideLayout.
	 */
	public final void bind(Context context, Search currentSearch, SearchResult.ResultItemSummary result) {
		if (result == null) {
			this.layout.setVisibility(View.GONE);
		} else {
			this.layout.setVisibility(View.VISIBLE);
			
			this.sublabel.setText(ResultLabelFormatter.buildSublabel(context, currentSearch, result));
			// The sublabel is hidden when buildSublabel returns an empty string, which happens for
			// stages it does not handle and for calendar results without a day-window date pair.
			this.sublabel.setVisibility(this.sublabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
			this.label.setText(ResultLabelFormatter.buildRouteText(currentSearch, result.searchPatch));
			this.price.setText(formatPrice(context, result));
			this.price.setPadding(0, 0, 0, 0);
			this.removeButton.setVisibility(View.VISIBLE);
		}
	}

	public final int getResultIndex() {
		return this.resultIndex;
	}
	
	public final ImageView getRemoveButton() {
		return this.removeButton;
	}
	
	/**
	 * Hides the slot without touching its texts; a later bind with a non-null result shows it
	 * again.
	 */
	public final void hideLayout() {
		this.layout.setVisibility(View.GONE);
	}
}
