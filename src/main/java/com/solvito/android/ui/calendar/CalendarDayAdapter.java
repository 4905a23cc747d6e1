package com.solvito.android.ui.calendar;

import android.widget.ListAdapter;

/**
 * The events of the month a CalendarView shows, listed per day; the calendar marks the days that
 * have events.
 */
public interface CalendarDayAdapter extends ListAdapter {
	/** The days of the month (1-based) that have events. */
	int[] getEventPositions();
}
