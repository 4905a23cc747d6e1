/*
 * A framed, centred day label that records which date it shows and reports three extra drawable
 * states (current, selected, weekend), so that backgrounds and text colours can be styled per
 * state. Each setter stores its flag and rebuilds the drawable state only when the flag changes.
 * onCreateDrawableState then appends the active extra states to the base ones. The label mirrors
 * its parent's state, so a colour list set on it follows the same flags.
 */
package com.solvito.android.ui.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvito.android.ui.UiResources;

public class CalendarMonthGridCellView extends FrameLayout
{
	/**
	 * One-element state arrays appended by onCreateDrawableState; their ids come from the resource
	 * table.
	 */
	private static final int[] currentDateState = {UiResources.StateIds.state_current_date};
	private static final int[] selectedDateState = {UiResources.StateIds.state_selected_date};
	private static final int[] weekendDateState = {UiResources.StateIds.state_weekend_date};
	
	protected TextView dayTextView;
	protected int day;
	protected int month;
	protected int year;
	protected boolean selectedDate;
	
	private boolean currentDate;
	private boolean weekendDate;
	
	public CalendarMonthGridCellView(final Context context)
	{
		this(context, null);
	}

	public CalendarMonthGridCellView(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
		init();
	}

	public CalendarMonthGridCellView(final Context context, final AttributeSet attributeSet, final int defStyle)
	{
		super(context, attributeSet, defStyle);
		init();
	}
	
	protected void init()
	{
		dayTextView = new TextView(getContext());
		// Lets the label's colour state list see the cell's extra states.
		dayTextView.setDuplicateParentStateEnabled(true);
		dayTextView.setGravity(Gravity.CENTER);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		
		addView(dayTextView, lp);
	}
	
	@Override
	protected int[] onCreateDrawableState(final int paramInt)
	{
		final int[] drawableState;
		
		// With no flags set, the base states suffice and no extra room is asked for.
		if(!currentDate && !selectedDate && !weekendDate)
		{
			drawableState = super.onCreateDrawableState(paramInt);
		}
		else
		{
			// Reserves one slot per active flag before calling the base class, because
			// mergeDrawableStates writes into free slots of the returned array; with current and
			// weekend set, two slots are added.
			int extraSpace = paramInt;

			if (currentDate)
			{
				extraSpace++;
			}
			if (selectedDate)
			{
				extraSpace++;
			}
			if (weekendDate)
			{
				extraSpace++;
			}

			drawableState = super.onCreateDrawableState(extraSpace);
			
			if (currentDate)
			{
				mergeDrawableStates(drawableState, currentDateState);
			}
			if (selectedDate)
			{
				mergeDrawableStates(drawableState, selectedDateState);
			}
			if(weekendDate)
			{
				mergeDrawableStates(drawableState, weekendDateState);
			}
		}

		return drawableState;
	}
	
	public void setDayTextViewColor (ColorStateList color)
	{
		dayTextView.setTextColor(color);
	}
	
	public void setDateComponents(int d, int m, int y)
	{
		this.day = d;
		this.month = m;
		this.year = y;
		
		// Zero or negative days, which the adapter gives to blank slots, show empty text while the
		// components are still stored.
		if (d > 0)
		{
			dayTextView.setText(String.valueOf(d));
		}
		else
		{
			dayTextView.setText("");
		}
	}
	
	public final int getDay()
	{
		return day;
	}
	
	public final int getMonth()
	{
		return month;
	}
	
	public final int getYear()
	{
		return year;
	}
	
	public void setCurrentDate(boolean isCurrent)
	{
		// Skipping unchanged values avoids needless drawable state rebuilds.
		if(currentDate != isCurrent)
		{
			currentDate = isCurrent;
			refreshDrawableState();
		}
	}
	
	/**
	 * Sets whether this cell represents a selected date
	 */
	public void setSelectedDate(boolean selected)
	{
		if(selectedDate != selected)
		{
			selectedDate = selected;
			refreshDrawableState();
		}
	}
	
	/**
	 * Sets whether this cell represents a weekend date
	 */
	public void setWeekendDate (boolean weekend)
	{
		if(weekendDate != weekend)
		{
			weekendDate = weekend;
			refreshDrawableState();
		}
	}	
}
