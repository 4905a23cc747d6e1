/*
 * Receives the widget's system and custom broadcasts and turns each into a string-action Intent
 * started on SkyscannerService, carrying the widget ID or IDs as extras. Refresh requests always
 * send the logging extra as false. onReceive handles deletion, enabling and the two custom actions
 * itself, and passes every other action to AppWidgetProvider, whose default handling calls
 * onUpdate for update broadcasts.
 */
package net.brasaro.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solvito.util.Logger;

import net.brasaro.android.service.SkyscannerService;

/**
 * Forwards widget lifecycle broadcasts and widget actions to SkyscannerService.
 */
public class SkyscannerAppWidgetProvider extends AppWidgetProvider {
	private static final String TAG = Logger.buildTag("skyscanner", SkyscannerAppWidgetProvider.class);

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each widget ID gets its own refresh intent, so the service refreshes each widget
		// separately.
		for (int widgetId : appWidgetIds) {
			Intent i = new Intent(context, SkyscannerService.class);
			i.setAction("ACTION_APP_WIDGET_REFRESH");
			i.putExtra("EXTRA_APP_WIDGET_ID", widgetId);
			i.putExtra("EXTRA_APP_WIDGET_LOG_FLURRY", false);
			context.startService(i);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// All deleted IDs travel together as one int array in a single intent.
		Intent intent = new Intent(context, SkyscannerService.class);
		intent.setAction("ACTION_APP_WIDGET_DELETE");
		intent.putExtra("EXTRA_APP_WIDGET_IDS", appWidgetIds);
		context.startService(intent);
	}

	@Override
	public void onEnabled(Context context) {
		Intent intent = new Intent(context, SkyscannerService.class);
		intent.setAction("ACTION_APP_WIDGET_REFRESH_ALL");
		intent.putExtra("EXTRA_APP_WIDGET_LOG_FLURRY", false);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A missing extra defaults to 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so it
		// is treated as an invalid ID by the checks below.
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			// Only the single ID from EXTRA_APPWIDGET_ID is forwarded, and an invalid ID forwards
			// nothing. The superclass is not called for this action.
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { widgetId });
			}

		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			this.onEnabled(context);

		} else if (action.equals("ACTION_APP_WIDGET_REFRESH")) {
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				Intent i = new Intent(context, SkyscannerService.class);
				i.setAction("ACTION_APP_WIDGET_REFRESH");
				i.putExtra("EXTRA_APP_WIDGET_ID", widgetId);
				i.putExtra("EXTRA_APP_WIDGET_LOG_FLURRY", false);
				context.startService(i);
			} else {
				// An invalid ID starts no service work and only shows a short toast.
				Toast.makeText(context, "ERROR: Invalid widget ID", Toast.LENGTH_SHORT).show();
			}
		} else if (action.equals("ACTION_APP_WIDGET_CLEAR_FILTERS")) {
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				Intent i = new Intent(context, SkyscannerService.class);
				// Unlike the refresh intents, the clear-filters intent carries no logging extra.
				i.setAction("ACTION_APP_WIDGET_CLEAR_FILTERS");
				i.putExtra("EXTRA_APP_WIDGET_ID", widgetId);
				context.startService(i);
			} else {
				Toast.makeText(context, "ERROR: Invalid widget ID", Toast.LENGTH_SHORT).show();
			}
		} else {
			// All other actions, including the standard update broadcast, go to
			// AppWidgetProvider's default dispatch.
			super.onReceive(context, intent);
		}
	}
}
