/*
 * Keeps a map from widget ID to Widget in a PersistedData object. The map is read from a private
 * file once, when the singleton is built, and is written back after each change. The constructor
 * reconciles the map with the widget IDs the system reports, then starts the shared repeating
 * refresh alarm and, if any widget tracks location, location updates. removeWidgets stops both
 * once no widget remains. Refreshes pass through updateWidget to Widget.refresh with the updating
 * flag raised around them, and location fixes reach tracking widgets on a background AsyncTask.
 */
package net.brasaro.android.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;
import com.solvito.util.StringUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.service.SkyscannerService;

import unnamed.CalendarFactory;
import unnamed.LocationUpdater;
import unnamed.ObjectSerializer;

/*
 * Singleton that manages the app widgets: their persisted data, the repeating
 * refresh alarm and the location updates for widgets that track the user's location.
 */
public class WidgetManager implements LocationListener {
	private static final String logTag = Logger.buildTag("Skyscanner", WidgetManager.class);

	/**
	 * The application context is kept so that the long-lived singleton does not hold on to the
	 * shorter-lived context it was created with.
	 */
	final Context context;
	final SearchEngine searchEngine;
	private PersistedData persistedData;

	private AlarmManager alarmManager;
	private PendingIntent refreshPendingIntent;

	/**
	 * Set to true only while a refresh is running in createWidget, refreshAll or refreshWidget;
	 * other code reads it through isUpdating.
	 */
	private boolean updating = false;
	/**
	 * Guards against scheduling the repeating alarm twice, and tells removeWidgets whether there
	 * is an alarm to cancel.
	 */
	private boolean refreshTimerActive = false;
	private boolean locationUpdatesActive = false;

	/**
	 * 120000 ms (2 minutes) in debug builds, otherwise 86400000 ms (24 hours); both values fit in
	 * an int for the casts below.
	 */
	private static final long refreshInterval = AppConfiguration.debug ? 2 * 60 * 1000 : 24 * 60 * 60 * 1000; // ms
	private static final long locationInterval = AppConfiguration.debug ? 2 * 60 * 1000 : 24 * 60 * 60 * 1000;

	private static WidgetManager instance = null;

	/**
	 * Only the first call builds the instance; the arguments of later calls are ignored.
	 */
	public static synchronized WidgetManager getInstance(Context ctx, SearchEngine searchEngine) {
		if (instance == null) {
			instance = new WidgetManager(ctx, searchEngine);
		}
		return instance;
	}
	
	private WidgetManager(Context ctx, SearchEngine searchEngine) {
		this.context = ctx.getApplicationContext();

		this.searchEngine = searchEngine;

		// Recover any persisted data
		this.loadPersistedData();

		// Reconciles the saved data with the widgets the system reports for
		// SkyscannerAppWidgetProvider.
		int[] registeredWidgetIds =
			AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SkyscannerAppWidgetProvider.class));
		Collection<Integer> extantWidgetIds = persistedData.getWidgetIds();

		// A registered widget with no saved data gets a Widget with no search, no filter and no
		// location tracking. The data is saved after each one that is added.
		for (int id : registeredWidgetIds) {
			if (!extantWidgetIds.contains(id)) {
				String.format("Registered widget with ID %d has no persisted data - creating error state data", id);
				persistedData.putWidget(id, new Widget(id, null, null, false));
				savePersistedData();
			}
		}

		// Deleted IDs are collected first and removed afterwards, because removing entries while
		// iterating the map's live values view would fail.
		List<Integer> deletedWidgetIds = new ArrayList<Integer>();
		for (Widget widget : this.persistedData.getWidgets()) {
			boolean deleted = true;
			for (int id : registeredWidgetIds) {
				if (id == widget.getWidgetId()) deleted = false;
			}
			if (deleted) {
				deletedWidgetIds.add(widget.getWidgetId());
			}
		}
		// Each removal saves the data and schedules a service shutdown. Neither the alarm nor
		// location updates have been started yet at this point.
		for (int id : deletedWidgetIds) {
			this.removeWidgets(new int[]{id});
		}

		// Timers start only if at least one widget survived the reconciliation.
		if (persistedData.getWidgetCount() > 0) {
			if (!refreshTimerActive) {
				startRefreshTimer();
			}
			if (getWidgetsNeedingLocation() != null) {
				startLocationUpdates();
			}
		}
	}

	/**
	 * An existing widget with the same ID is replaced, and its search execution is released first.
	 * The new widget is saved before its first refresh, and that refresh passes true for
	 * checkAgainstTTL.
	 */
	public synchronized final void createWidget(int widgetId, Search searchCriteria, AbstractResultItemFilter filter, boolean trackLocation) {
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			String.format("Created widget with Id: %d", widgetId);
			Widget widget = persistedData.getWidget(widgetId);
			if (widget != null) {
				// Release residual search state
				SearchEngine.SearchExecutionMetaData metaData = widget.getSearchExecutionMetaData();
				if (metaData != null) {
					searchEngine.releaseExecution(metaData.getExecutionUuid());
				}
			}
			widget = new Widget(widgetId, searchCriteria, filter, trackLocation);
			persistedData.putWidget(widgetId, widget);
			savePersistedData();

			this.updating = true;
			updateWidget(widget, true);
			this.updating = false;

			if (!this.refreshTimerActive) {
				startRefreshTimer();
			}

			// Location updates start only when they are not already running and this widget tracks
			// location.
			if (!this.locationUpdatesActive && trackLocation) {
				startLocationUpdates();
			}
		} else {
			// An invalid ID creates nothing; it is only logged and reported as an analytics event.
			Logger.log(logTag, "Failed to create widget, invalid ID");
			AnalyticsEvents.trackEvent(AnalyticsEvents.WIDGET_FAILED_TO_CREATE);
		}
	}

	/**
	 * A null array changes no data and only schedules a service shutdown. Unknown IDs are
	 * tolerated, since removing a missing key does nothing. Each known widget's own timer is
	 * cancelled before its entry is dropped.
	 */
	public final void removeWidgets(int[] ids) {
		if (ids == null)
			SkyscannerService.scheduleShutdown(this.context);
		else {
			for (int id : ids) {
				Widget widget = persistedData.getWidget(id);
				if (widget != null)
					widget.cancelRefreshTimer(this.context);
				persistedData.removeWidget(id);
				String.format("Deleted widget with Id:%d", id);
			}

			savePersistedData();

			// When the last widget goes, the shared alarm is cancelled with the same PendingIntent
			// used to schedule it, and location updates are stopped.
			if (persistedData.getWidgetCount() == 0) {
				// Shutdown if no widgets remaining
				if (refreshTimerActive) {
					this.getAlarmManager().cancel(this.getRefreshPendingIntent());
					refreshTimerActive = false;
				}
				if (locationUpdatesActive) {
					stopLocationUpdates();
				}
			}

			SkyscannerService.scheduleShutdown(this.context);
		}
	}

	public final void refreshAll(boolean checkAgainstTTL) {
		this.updating = true;
		for (Widget widget : persistedData.getWidgets()) {
			updateWidget(widget, checkAgainstTTL);
		}
		this.updating = false;
	}

	/**
	 * An ID with no saved widget gives null, which updateWidget skips.
	 */
	public final void refreshWidget(int widgetId, boolean checkAgainstTTL) {
		this.updating = true;
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			updateWidget(persistedData.getWidget(widgetId), checkAgainstTTL);
		}
		this.updating = false;
	}

	private void updateWidget(Widget widget, boolean checkAgainstTTL) {
		if (widget != null) {
			widget.refresh(this.context, searchEngine, checkAgainstTTL);
		}
	}

	/**
	 * Redraws the widget from its existing results without starting a new search.
	 */
	public final void updateTimeSinceLastRefresh(int widgetId) {
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			Widget widget = persistedData.getWidget(widgetId);
			if (widget != null) {
				widget.redisplayResults(context);
			}
		}
	}

	/**
	 * The data is saved only when a widget with this ID exists.
	 */
	public final void clearFilters(int widgetId) {
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			Widget widget = persistedData.getWidget(widgetId);
			if (widget != null) {
				widget.clearFilter();
				savePersistedData();
			}
		}
	}

	/**
	 * The service may stop after this, so the widgets' latest state is written out first.
	 */
	public final void onScheduleShutdown() {
		savePersistedData();
	}

	public final boolean isUpdating() {
		return this.updating;
	}

	/*
	 * Schedules a repeating alarm that refreshes all widgets once per
	 * refreshInterval.
	 */
	private void startRefreshTimer() {
		// The first alarm fires one full interval from now and then repeats; for example, a
		// non-debug build first fires 86400000 ms after this call.
		Calendar nextAlarm = CalendarFactory.create();
		nextAlarm.add(Calendar.MILLISECOND, (int) refreshInterval);

		// RTC alarms do not wake a sleeping device; a due refresh is delivered when the device
		// next wakes.
		getAlarmManager().setRepeating(
				AlarmManager.RTC,
				nextAlarm.getTimeInMillis(), refreshInterval, getRefreshPendingIntent());

		String.format(
				"Starting widget refresh timer - next scheduled refresh: %s; repeat interval: %s",
				nextAlarm.toString(), Integer.toString((int) (refreshInterval / 60000)));

		this.refreshTimerActive = true;
	}

	private void startLocationUpdates() {
		// When no provider is available, nothing is requested and the active flag stays false, so
		// a later createWidget with tracking tries again.
		String provider = LocationUpdater.getBestProvider(this.context);
		if (!StringUtils.isBlank(provider)) {
			LocationUpdater.requestUpdates(this.context, provider, locationInterval, this);

			String.format(
					"Starting widget location updates - repeat interval: %s",
					Integer.toString((int) (locationInterval / 60000)));

			this.locationUpdatesActive = true;
		}
	}

	private void stopLocationUpdates() {
		LocationUpdater.removeUpdates(this.context, this);
		this.locationUpdatesActive = false;
	}

	/**
	 * Built once and reused, so the alarm is set and cancelled with the same intent.
	 * FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
	 */
	private PendingIntent getRefreshPendingIntent() {
		if (this.refreshPendingIntent == null) {
			Intent intent = new Intent(context, SkyscannerService.class);
			intent.setAction("ACTION_APP_WIDGET_REFRESH_ALL");
			intent.putExtra("EXTRA_APP_WIDGET_LOG_FLURRY", false);
			this.refreshPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return this.refreshPendingIntent;
	}

	private AlarmManager getAlarmManager() {
		if (this.alarmManager == null) {
			this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		return this.alarmManager;
	}

	@Override
	public void onLocationChanged(Location location) {
		String message = "WidgetManager.onLocationChanged - location = " + location;
		// If no widget tracks location any more, updates are stopped instead of being passed on.
		Set<Widget> widgets = getWidgetsNeedingLocation();
		if (widgets == null) {
			stopLocationUpdates();
		} else {
			// An anonymous class cannot declare a constructor, so init stores the location and
			// returns the task for chaining.
			AsyncTask<Set<Widget>, Void, Void> task = new AsyncTask<Set<Widget>, Void, Void>() {
				private Location l;

				public AsyncTask<Set<Widget>, Void, Void> init(Location l) {
					this.l = l;
					return this;
				};

				@Override
				protected Void doInBackground(Set<Widget>... w) {
					// w[0] is the widget set passed to execute below.
					for (Widget widget : w[0]) {
						widget.onLocationChanged(WidgetManager.this.context, l);
					}
					return null;
				}

			}.init(location);
			// Pass the location on to the widgets off the main thread
			AsyncTaskInstrumentation.execute(task, widgets);
		}
	}

	// We need to record sets of widgets which are tracking the user's location,
	// so that when we receive location updates, we can:
	// A) Pass the update on to these widgets in a timely manner
	// B) Determine if we no longer have any widgets tracking the user's
	// location and thus stop location updates
	private Set<Widget> getWidgetsNeedingLocation() {
		// Returns null rather than an empty set when no widget tracks location, and callers test
		// for null.
		Set<Widget> widgetsNeedingLocation = null;
		for (Widget widget : persistedData.getWidgets()) {
			if (widget.isLocationTracking()) {
				if (widgetsNeedingLocation == null) {
					widgetsNeedingLocation = new HashSet<Widget>();
				}
				widgetsNeedingLocation.add(widget);
			}
		}

		return widgetsNeedingLocation;
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Loads only when no data is held yet. A missing or unreadable file leaves the data null, so
	 * it is replaced by an empty PersistedData. Each loaded widget has its search execution
	 * metadata cleared.
	 */
	private synchronized void loadPersistedData() {
		if (this.persistedData == null) {
			FileInputStream in = null;
			try {
				in = this.context.openFileInput("WidgetManagerData");

				this.persistedData = (PersistedData) ObjectSerializer.readObject(in);
			} catch (FileNotFoundException fnf) {} catch (Exception e) {} finally {
				IoUtils.closeQuietly(in);
			}

			if (this.persistedData == null) {
				this.persistedData = new PersistedData();
			} else {
				for (Widget widget : this.persistedData.getWidgets()) {
					widget.clearSearchExecutionMetaData();
				}
			}
		}
	}

	/**
	 * Rewrites the whole map to the "WidgetManagerData" file. A failure returns without
	 * rethrowing, and the stream is still closed in finally.
	 */
	public final synchronized void savePersistedData() {
		FileOutputStream out = null;

		try {
			out = context.openFileOutput("WidgetManagerData", Context.MODE_PRIVATE);
			ObjectSerializer.writeObject(this.persistedData, out);
		} catch (Exception e) {
			String message = "Failed to save WidgetManager data: " + e;
			return;
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	/**
	 * The map from widget ID to Widget that WidgetManager reads from and writes to its data file.
	 */
	public static class PersistedData implements Serializable {
		private Map<Integer, Widget> widgetsMapping;

		public PersistedData() {
			this.widgetsMapping = new HashMap<Integer, Widget>();
		}

		public final int getWidgetCount() {
			return widgetsMapping.size();
		}

		/**
		 * Putting an ID that is already present replaces its Widget.
		 */
		public final void putWidget(Integer widgetId, Widget widget) {
			this.widgetsMapping.put(widgetId, widget);
		}

		public final void removeWidget(Integer widgetId) {
			this.widgetsMapping.remove(widgetId);
		}

		/**
		 * Returns a live view of the map, so later puts and removes show in it, and removing
		 * entries while iterating it can throw.
		 */
		public final Collection<Widget> getWidgets() {
			return this.widgetsMapping.values();
		}

		public final Widget getWidget(Integer widgetId) {
			return this.widgetsMapping.get(widgetId);
		}

		public final Collection<Integer> getWidgetIds() {
			return this.widgetsMapping.keySet();
		}
	}
}
