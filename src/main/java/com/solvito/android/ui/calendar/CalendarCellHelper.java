/*
 * Base hooks that a caller extends to build and fill custom day cells and to adjust the header row
 * and grid once they exist. By default every date is enabled.
 */
package com.solvito.android.ui.calendar;

import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;

public abstract class CalendarCellHelper<T extends CalendarMonthGridCellView>
{
	public void onHeaderCreated(LinearLayout headerRow)
	{}
	
	public void onGridCreated(GridView gridView)
	{}
	
	public boolean isDateEnabled(int day, int month, int year)
	{
		return true;
	}
	
	public abstract T createCell(Context context);
	public abstract void bindCell(T cell, int day, int month, int year, boolean isWeekend);
}
