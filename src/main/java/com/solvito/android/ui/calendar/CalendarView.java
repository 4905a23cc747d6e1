/*
 * A month calendar inflated from a layout of six week rows of tagged buttons, with arrow buttons
 * that step the month, and a ListView whose adapter supplies the cell positions that hold events.
 * refreshCalendar writes the month title and fills every cell with day numbers running from the
 * previous month's tail through this month into the next. It also hides unused rows and restyles
 * event cells. selectCell moves the selected styling from one cell to another, and styleCell picks
 * background and text appearance from the selected and event flags. Grid weeks run Monday to
 * Sunday.
 */
package com.solvito.android.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.solvito.android.ui.UiResources;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends LinearLayout
{
	private ListView listView;
	private CalendarDayAdapter adapter;
	
	/**
	 * Filled from the layout in init; index 0 is the top week.
	 */
	private TableRow[] weeks = new TableRow[6];
	private View selectedCell;

	private int month;
	private int year;
	/**
	 * Event positions styled at the last refresh, kept so they can be reset before new ones are
	 * applied.
	 */
	private int[] highlightedDays = new int[0];
	
	private final Calendar calendar = Calendar.getInstance();

	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		calendar.setTime(new Date());
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(UiResources.LayoutIds.calendar, this, true);
		
		weeks[0] = (TableRow)findViewById(UiResources.ViewIds.week_1);
		weeks[1] = (TableRow)findViewById(UiResources.ViewIds.week_2);
		weeks[2] = (TableRow)findViewById(UiResources.ViewIds.week_3);
		weeks[3] = (TableRow)findViewById(UiResources.ViewIds.week_4);
		weeks[4] = (TableRow)findViewById(UiResources.ViewIds.week_5);
		weeks[5] = (TableRow)findViewById(UiResources.ViewIds.week_6);
		
		
		final CalendarView calendarView = this;
		
		((ImageButton)findViewById(UiResources.ViewIds.calendar_go_left)).setOnClickListener(new OnClickListener()
		{
			public final void onClick(View v)
			{
				calendarView.previousMonth();
			}
		});
		
		((ImageButton)findViewById(UiResources.ViewIds.calendar_go_right)).setOnClickListener(new OnClickListener()
		{
			public final void onClick(View v)
			{
				calendarView.nextMonth();
			}
		});
		
		
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Button dateButton = (Button)v;
				// Button text holds the day number and the tag holds its cell position, both
				// parsed from strings.
				int day = Integer.valueOf((String)dateButton.getText());
				int position = Integer.valueOf((String)dateButton.getTag());
				
				int newMonth = month;
				int newYear = year;
				
				// A large day in the first row belongs to the previous month, and a small day past
				// position 28 belongs to the next; for January, the previous month is December of
				// the year before.
				if(position < 7 && day > 7)
				{
					//We are in the previous month
					if (month == 0)
					{
						newMonth = 11;
						newYear = year - 1;
					}
					else
					{
						newMonth = month - 1;
					}
				}
				else if (position > 28 && day < 20)
				{
					//We are in the next month
					if (month == 11)
					{
						newMonth = 0;
						newYear = year + 1;
					}
					else
					{
						newMonth = month + 1;
					}
				}
				
				Calendar calendar = Calendar.getInstance();
				calendar.set(newYear, newMonth, day, 0, 0);
				calendar.getTime();
				selectCell(dateButton);
			}
		};
		
		for (TableRow tableRow : weeks)
		{
			int count = tableRow.getChildCount();
			
			for(int i = 0; i < count; i++)
			{
				tableRow.getChildAt(i).setOnClickListener(listener);
			}
		}
	}
	
	/**
	 * Increments this views displayed month
	 */
	public final void nextMonth()
	{
		// Months are zero-based, so 11 (December) rolls to 0 of the next year.
		if (month > 10)
		{
			month = 0;
			year++;
		}
		else
		{
			month++;
		}

		// The grid is refilled before the 1st is selected, and setSelectedDate accepts only a date
		// in the stored month.
		refreshCalendar();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		setSelectedDate(calendar.getTime());
	}
	
	/**
	 * Decrements this views displayed month
	 */
	public final void previousMonth()
	{
		if (month <= 0)
		{
			month = 11;
			year--;
		}
		else
		{
			month--;
		}
		
		refreshCalendar();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		setSelectedDate(calendar.getTime());
	}

	/**
	 * Sets the month and year which this CalendarView displays
	 */
	public void setMonth(int month, int year)
	{
		this.month = month;
		this.year = year;

		refreshCalendar();
	}
	
	/**
	 * Sets the ListView that the adapter is attached to.
	 * 
	 * @param listView The ListView to be populated
	 */
	public void setListView(final ListView listView)
	{
		this.listView = listView;
	}
	
	/**
	 * Sets the adapter to be used to populate the ListView. A ListView must have been set first.
	 * 
	 * @param adapter The adapter to be used to populate the ListView
	 */
	public void setAdapter(final CalendarDayAdapter adapter)
	{
		// The ListView must be set before the adapter; refreshCalendar and selectCell read event
		// positions from this adapter.
		if(this.listView == null)
		{
			throw new IllegalStateException("No ListView set");
		}
		
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	/**
	 * Select the the cell corresponding to the specified date in this month.
	 * 
	 * @param date The date of the cell to be selected. Must be in this month. 
	 */
	public void setSelectedDate(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		// Only the month is compared, not the year.
		if(calendar.get(Calendar.MONTH) != month)
		{
			throw new RuntimeException("Tried to select a cell that is outside the selected month");
		}
		
		/*
		 * Calculate the position of the date in the calendar
		 */
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DATE, 1);
		// Turns Calendar's Sunday-first numbering into Monday 1 through Sunday 7, so f is the
		// 1st's column counted from one.
		int f = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		
		if(f == 0)
		{
			f = 7;
		}
		
		// A month starting on Wednesday gives f 3; day 10 then yields 10 + 3 - 2 = 11, which is
		// row 1 and column 4, a Friday.
		int row = (day + f - 2) / 7;
		int col = (f + day - 2) % 7;
		TableRow tableRow = weeks[row];
		Button button = (Button)tableRow.getChildAt(col);
		selectCell(button);
	}
	
	/**
	 * Refreshes all the cells with the correct data for the displayed month
	 */
	private void refreshCalendar()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		TextView monthText = (TextView) findViewById(UiResources.ViewIds.calendar_current_date);
		// Shows the full month name followed by the year.
		monthText.setText(String.format("%1$tB %1$tY", calendar));
		/*
		 * The first of the current month
		 */
		int f = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		if (f == 0)
		{
			f = 7;
		}
		
		/*
		 * Maximum days in the current month
		 */
		int dMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		/*
		 * Maximum days in the previous month
		 */
		calendar.add(Calendar.MONTH, -1);
		int pMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		int start = 0;
		// A month starting on Monday puts its own day 1 in the first cell; otherwise the first
		// cell holds a previous-month day, e.g. f 3 and pMax 31 give start 30, so the row begins
		// 30, 31, 1.
		if (f == 1)
		{
			start = 1;
		}
		else
		{
			start = pMax - (f - 2);
		}

		// With start 30, pMax 31 and dMax 30, count is 1 + 30 = 31; remainder 3 rounds it up to
		// 35, giving five visible rows.
		int count = (pMax - start) + dMax;
		
		if (start == 1)
		{
			count = dMax;
		}

		int diff = count % 7;
		count = count + (7 - diff);
		
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		
		if (start == 1)
		{
			calendar.set(year, month, start, 0, 0);
		}
		else
		{
			calendar.set(year, month - 1, start, 0, 0);
		}
		
		calendar.getTime();
		
		calendar.add(Calendar.DAY_OF_MONTH, count);
		calendar.getTime();
		int weekCount = count / 7;
		
		// Rows past the week count are removed from the layout, not only hidden.
		for (int n = 0; n < 6; n++)
		{
			if (n < weekCount)
			{
				weeks[n].setVisibility(View.VISIBLE);
			}
			else
			{
				weeks[n].setVisibility(View.GONE);
			}
		}
		
		// A position maps to row position / 7 and column position % 7.
		for (int day : highlightedDays)
		{
			int week = day / 7;
			int child = day % 7;
			TextView tv = (TextView) weeks[week].getChildAt(child);
			styleCell(tv, false, false);
		}
		
		// Stored before styling so the next refresh can reset exactly these cells.
		highlightedDays = adapter.getEventPositions();
		for (int day : adapter.getEventPositions())
		{
			int week = day / 7;
			int child = day % 7;
			TextView tv = (TextView) weeks[week].getChildAt(child);
			styleCell(tv, false, true);
		}
		
		int style = 0;
		
		
		// The first cell uses the other-month appearance unless it holds this month's day 1.
		if (start == 1)
		{
			style = UiResources.TextAppearanceIds.text_appearance_calendar_cell;
		}
		else
		{
			style = UiResources.TextAppearanceIds.text_appearance_calendar_cell_other_month;
		}
		
		for (int row = 0; row < 6; row++)
		{
			TableRow tableRau = weeks[row];

			for (int i = 0; i < tableRau.getChildCount(); i++)
			{
				TextView tv = (TextView) tableRau.getChildAt(i);
				tv.setText(String.valueOf(start));
				tv.setTextAppearance(getContext(), style);

				// In the first row, passing the previous month's last day rolls over to this
				// month's day 1. The row > 1 check stops early cells from matching this month's
				// end: with start 30, pMax 31 and dMax 30, day 30 in row 0 must go on to 31, not
				// reset.
				if (start >= pMax && row <= 0)
				{
					start = 1;
					style = UiResources.TextAppearanceIds.text_appearance_calendar_cell;
				}
				else if (start >= dMax && row > 1)
				{
					start = 1;
					style = UiResources.TextAppearanceIds.text_appearance_calendar_cell_other_month;
				}
				else
				{
					start++;
				}
			}
		}
	}
	
	private void selectCell(Button button)
	{
		//Unselect the currently selected cell
		if (selectedCell != null)
		{
			// Tags count cells from one, so one is subtracted before comparing with the adapter's
			// event positions, which index rows and columns from zero.
			String tag = selectedCell.getTag().toString();
			int posibleEventDay = Integer.valueOf(tag) - 1;
			int[] dates = adapter.getEventPositions();
			
			boolean containsEvent = false;
			for (int day : dates)
			{
				if (posibleEventDay == day)
				{
					containsEvent = true;
					break;
				}
			}
			
			// The old cell returns to the normal or event look, depending on whether its position
			// holds an event.
			styleCell((TextView)selectedCell, false, containsEvent);
		}
		
		selectedCell = button;
		
		String tag = button.getTag().toString();
		int day = Integer.valueOf(tag) - 1;
		int[] dates = adapter.getEventPositions();
		
		//Use the event style if there is an event on this cell
		for (int posibleEventDay : dates)
		{
			// An event on the new cell selects the selected-event background instead.
			if (posibleEventDay == day)
			{
				styleCell(button, true, true);
				return;
			}
		}
		
		styleCell(button, true, false);
	}
	
	private void styleCell(TextView textView, boolean selected, boolean event)
	{
		if (selected)
		{
			if (event)
			{
				textView.setBackgroundResource(UiResources.DrawableIds.calendar_cell_background_selected_event);
			}
			else
			{
				textView.setBackgroundResource(UiResources.DrawableIds.calendar_cell_background_selected);
			}
			
			textView.setTextAppearance(getContext(), UiResources.TextAppearanceIds.text_appearance_calendar_cell_selected);
		}
		else
		{
			if (event)
			{
				textView.setBackgroundResource(UiResources.DrawableIds.calendar_cell_background_event);
			}
			else
			{
				textView.setBackgroundResource(UiResources.DrawableIds.calendar_cell_background_normal);
			}
			
			// Unselected cells get the other-month text appearance by the same day-and-position
			// test as the click listener.
			int day = Integer.valueOf((String)textView.getText());
			int week = Integer.valueOf((String)textView.getTag());
			
			if ((week < 7 && day > 7) || (week > 28 && day < 20))
			{
				textView.setTextAppearance(getContext(), UiResources.TextAppearanceIds.text_appearance_calendar_cell_other_month);
			}
			else
			{
				textView.setTextAppearance(getContext(), UiResources.TextAppearanceIds.text_appearance_calendar_cell);
			}
		}
	}
}
