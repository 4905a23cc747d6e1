/*
 * Feeds a seven-column grid with one cell per slot of a month view. Blank slots before day one and
 * after the last day carry day 0, and real slots carry their day number. setMonth recomputes the
 * slot count and the weekend columns, then notifies the grid. getView creates or reuses cells and
 * binds them through the optional helper, or fills a plain cell itself when there is no helper.
 * The Calendar passed in is written to while weekend columns are worked out, so its state changes
 * on setMonth.
 */
package com.solvito.android.ui.calendar;

import android.util.MonthDisplayHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Calendar;

public final class CalendarMonthAdapter<T extends CalendarMonthGridCellView> extends BaseAdapter
{
	private int month;
	private int year;
	private int firstOffset;
	private int lastOffset;
	private int cellCount;
	private int saturdayColumn = -1;
	private int sundayColumn = -1;
	private int weekendStartDay = -1;
	private final Calendar calendar;
	private CalendarCellHelper<T> helper;

	public CalendarMonthAdapter(int month, int year, int startDayOfWeek, Calendar sharedCalendar)
	{
		this.calendar = sharedCalendar;
		setMonth(month, year, startDayOfWeek);
	}

	public final void setHelper(CalendarCellHelper<T> helper)
	{
		this.helper = helper;
	}

	public final void setMonth(int month, int year, int startDayOfWeek)
	{
		this.month = month;
		this.year = year;
		
		final MonthDisplayHelper md = new MonthDisplayHelper(year, month, startDayOfWeek);
		
		// Offsets are cell positions: with three blank slots and 31 days, firstOffset is 3 and
		// lastOffset is 33.
		firstOffset = md.getOffset();
		lastOffset = firstOffset + md.getNumberOfDaysInMonth() - 1;
		// Rounds up to whole weeks: (33 + 1) / 7 = 4.86, ceiling 5, so 35 cells.
		cellCount = (int)Math.ceil((lastOffset + 1) / 7.0d) * 7;

		// Weekend columns are worked out on the first call and again whenever startDayOfWeek
		// differs from the one they were worked out for.
		if(saturdayColumn == -1 || weekendStartDay != startDayOfWeek)
		{
			calendar.set(year, month, 1, 12, 0, 0);

			// Moves to the last Saturday of the month; every Saturday shares one column, so that
			// day's column is the Saturday column.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			saturdayColumn = md.getColumnOf(calendar.get(Calendar.DAY_OF_MONTH));
			
			
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			sundayColumn = md.getColumnOf(calendar.get(Calendar.DAY_OF_MONTH));
			weekendStartDay = startDayOfWeek;
		}

		notifyDataSetChanged();
	}

	@Override
	public final boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public final boolean isEnabled(int position)
	{
		// Positions outside the grid are rejected rather than treated as blank.
		if(position < 0 || position >= cellCount)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
			
		final int day = getDayForPosition(position);
		// Blank slots are never enabled; real days default to enabled when no helper is set.
		return day > 0 ? (helper != null ? helper.isDateEnabled(day, month, year) : true) : false;
	}

	@Override
	public final int getCount()
	{
		return cellCount;
	}

	@Override
	public final Object getItem(int position)
	{
		return getDayForPosition(position);
	}
	
	private int getDayForPosition(final int position)
	{
		// With firstOffset 3, position 3 gives day 1 and position 33 gives day 31; every other
		// position gives 0.
		return (position >= firstOffset && position <= lastOffset) ? (position + 1) - firstOffset : 0;
	}
	
	private boolean isWeekendPosition(final int position)
	{
		// Every row holds seven cells, so position modulo 7 is the column.
		final int column = position % 7;
		return column == saturdayColumn || column == sundayColumn;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		@SuppressWarnings("unchecked")
		T cell = (T)convertView;
		
		if(cell == null)
		{
			if(helper != null)
			{
				cell = helper.createCell(parent.getContext());
			}
			else
			{
				// The default cell fills the column width at a fixed height of 50 pixels.
				cell = (T) new CalendarMonthGridCellView(parent.getContext());
				((CalendarMonthGridCellView)cell).setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50));
			}
		}
		
		final int day = getDayForPosition(position);
		
		if(helper != null)
		{
			helper.bindCell(cell, day, month, year, isWeekendPosition(position));
		}
		else
		{
			((CalendarMonthGridCellView)cell).setDateComponents(day, month, year);
			((CalendarMonthGridCellView)cell).setWeekendDate(isWeekendPosition(position));
		}

		return (View)cell;
	}
}
