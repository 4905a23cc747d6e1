/*
 * Maps a widget result slot (index 0, 1 or 2) to the resource IDs of that slot's container, label,
 * sublabel, price and remove button, and turns a result's price into display text. ResultItemView
 * extends this class and calls these lookups to find one slot's views. Each ID lookup returns 0
 * for any index outside 0-2.
 */
package net.brasaro.android.widget;

import android.content.Context;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.api.searchresults.SearchResult;

public abstract class ResultItemResources {
	/**
	 * The price is cast to float before formatting. A price at or above Float.MAX_VALUE is never
	 * formatted; the "check prices" string resource is returned instead.
	 */
	public static String formatPrice(Context context, SearchResult.ResultItemSummary result) {
		return 
			result.price < Float.MAX_VALUE
			? LocaleAwareFormatter.formatPrice((float) result.price, false, true, context)
			: context.getString(R.string.emailshare_checkprices);
	}
	
	// Map a widget result index (0-2) to the IDs of its views; other indices give 0
	public static int getLayoutId(int widgetResultIndex) {
		int id = 0;

		switch (widgetResultIndex) {
		case 0:
			id = R.id.widget_result_layout_a;
			break;
		case 1:
			id = R.id.widget_result_layout_b;
			break;
		case 2:
			id = R.id.widget_result_layout_c;
			break;
		}

		return id;
	}

	/**
	 * Same index scheme as getLayoutId: 0, 1 and 2 pick the sublabel of slot a, b or c, and
	 * anything else gives 0.
	 */
	public static int getSublabelId(int widgetResultIndex) {
		int id = 0;

		switch (widgetResultIndex) {
		case 0:
			id = R.id.widget_result_sublabel_a;
			break;
		case 1:
			id = R.id.widget_result_sublabel_b;
			break;
		case 2:
			id = R.id.widget_result_sublabel_c;
			break;
		}

		return id;
	}

	/**
	 * Label view ID for slot 0-2, or 0 for any other index.
	 */
	public static int getLabelId(int widgetResultIndex) {
		int id = 0;

		switch (widgetResultIndex) {
		case 0:
			id = R.id.widget_result_label_a;
			break;
		case 1:
			id = R.id.widget_result_label_b;
			break;
		case 2:
			id = R.id.widget_result_label_c;
			break;
		}

		return id;
	}

	/**
	 * Price view ID for slot 0-2, or 0 for any other index.
	 */
	public static int getPriceId(int widgetResultIndex) {
		int id = 0;

		switch (widgetResultIndex) {
		case 0:
			id = R.id.widget_result_price_a;
			break;
		case 1:
			id = R.id.widget_result_price_b;
			break;
		case 2:
			id = R.id.widget_result_price_c;
			break;
		}

		return id;
	}

	/**
	 * Remove-button ID for slot 0-2, or 0 for any other index; ResultItemView exposes this view
	 * through getRemoveButton.
	 */
	public static int getRemoveButtonId(int widgetResultIndex) {
		int id = 0;

		switch (widgetResultIndex) {
		case 0:
			id = R.id.widget_result_remove_a;
			break;
		case 1:
			id = R.id.widget_result_remove_b;
			break;
		case 2:
			id = R.id.widget_result_remove_c;
			break;
		}

		return id;
	}
}
