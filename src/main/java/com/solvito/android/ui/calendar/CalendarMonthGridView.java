/*
 * Builds a vertical layout with a seven-label weekday header above a seven-column grid, and shows
 * one month at a time through CalendarMonthAdapter. setMonthFromDate creates the adapter on first
 * use and afterwards only changes its month. A helper set before or after that point reaches both
 * the adapter and the already built header and grid. Clicking a cell turns its stored day, month
 * and year into a Date with hours, minutes and seconds at zero and passes it to the listener. The
 * week start day is static, so every instance shares it.
 */
package com.solvito.android.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.views.SolvitoGridView;

import java.util.Calendar;
import java.util.Date;

import unnamed.DateFormatUtils;

public class CalendarMonthGridView<T extends CalendarMonthGridCellView> extends LinearLayout implements AdapterView.OnItemClickListener
{
	// static var
	private static int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
		
	// member vars
	private LinearLayout headerRow;
	private TextView[] dayHeaderViews;
	private GridView gridView;
	private CalendarMonthAdapter<T> adapter;
	private boolean paddingApplied = false;
	
	protected DateListener<T> listener;
	private CalendarCellHelper<T> helper;
	protected Date month;
	/**
	 * calendar serves header names, month parsing and clicks, while gridCalendar goes to the
	 * adapter, which changes it during setMonth.
	 */
	private Calendar calendar = createCalendar(), gridCalendar = createCalendar();
	
	public CalendarMonthGridView(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
		init();
	}
	
	public CalendarMonthGridView(final Context context, final AttributeSet attributeSet, final int defStyle)
	{
		super(context, attributeSet, defStyle);
		init();
	}
	
	public static void setWeekStartDay(int startDay)
	{
		// Accepts only Calendar.SUNDAY through Calendar.SATURDAY.
		if(startDay <= 0 || startDay > 7)
		{
			throw new IllegalArgumentException("Invalid week start day: " + startDay);
		}
		
		// Headers of views already built keep their order, since updateDayHeaders runs only from
		// init; the adapter picks up the new value on the next setMonthFromDate.
		firstDayOfWeek = startDay;
	}
	
	public CalendarMonthGridView(final Context context)
	{
		this(context, null);
	}
	
	/**
	 * Overridable factory, called from field initialisers and so before any subclass constructor
	 * body runs.
	 */
	protected Calendar createCalendar()
	{
		return Calendar.getInstance();
	}
	
	protected void init()
	{
		setOrientation(LinearLayout.VERTICAL);
		
		// Day header row for the grid
		headerRow = new LinearLayout(getContext());
		headerRow.setOrientation(LinearLayout.HORIZONTAL);
				
		addView
		(
				headerRow,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		);
		
		dayHeaderViews = new TextView[7];
		
		for (int i = 0; i < dayHeaderViews.length; i++)
		{
			TextView tv = new TextView(getContext());
			tv.setText("");
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Zero width with equal weight splits the header into seven equal columns.
			lp.weight = 1;
			dayHeaderViews[i] = tv;
			headerRow.addView(tv, lp);
		}
		
		updateDayHeaders();
		
		// and the grid
		gridView = new SolvitoGridView(getContext());
		gridView.setOnItemClickListener(this);
		gridView.setNumColumns(7);
		addView(gridView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		
		// Padding is computed once, from the first measured width.
		if(!paddingApplied)
		{
			applyPadding();
		}
	}
	
	private synchronized void applyPadding()
	{
		paddingApplied = true;
		/*
		 * Pad the left hand side of the grid view by half of the width left over after dividing it into seven columns.
		 */
		int totalWidth = this.getMeasuredWidth();
		// Halves the remainder of dividing the width into seven: a width of 1000 leaves 6, so 3 px
		// of left padding.
		int leftPadding = totalWidth % 7;
		gridView.setPadding(leftPadding / 2, 0, 0, 0);
	}
	
	private void updateDayHeaders()
	{
		int day = firstDayOfWeek;
		
		for(int i = 0; i < dayHeaderViews.length; i++)
		{
			calendar.set(Calendar.DAY_OF_WEEK, day);
			String name = DateFormatUtils.formatDayName(calendar.getTime());
			dayHeaderViews[i].setText(name);
			
			// Wraps SATURDAY (7) back to SUNDAY (1), so starting on Monday (2) gives 2 to 7 and
			// then 1.
			if(++day > Calendar.SATURDAY)
			{
				day = Calendar.SUNDAY;
			}
		}
	}
	
	public void setListener(final DateListener<T> listener)
	{
		this.listener = listener;
	}
	
	public void setHelper(final CalendarCellHelper<T> helper)
	{
		this.helper = helper;
		
		// Header and grid already exist from init, so the helper can adjust them at once.
		if(helper != null)
		{
			helper.onHeaderCreated(headerRow);
			helper.onGridCreated(gridView);
		}
		
		// With no adapter yet, setMonthFromDate hands the helper over when it creates one.
		if(adapter != null)
		{
			adapter.setHelper(helper);
		}
	}
	
	public void setMonthFromDate(Date date)
	{
		month = date;
		calendar.setTime(date);
		
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);
		
		if(adapter == null)
		{
			adapter = new CalendarMonthAdapter<T>(currentMonth, currentYear, firstDayOfWeek, gridCalendar);
			adapter.setHelper(helper);
			gridView.setAdapter(adapter);
		}
		else
		{
			adapter.setMonth(currentMonth, currentYear, firstDayOfWeek);
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
	{
		if(listener != null)
		{		
			CalendarMonthGridCellView cell = (CalendarMonthGridCellView)v;
			
			// The date comes from the cell's stored components, not from the click position.
			calendar.set(cell.getYear(), cell.getMonth(), cell.getDay(), 0, 0, 0);
			listener.onDateClicked(calendar.getTime());
		}
	}

	public interface DateListener<T>
	{
		public void onDateSelected(Date date);
		public void onDateClicked(Date date);
	}
}
