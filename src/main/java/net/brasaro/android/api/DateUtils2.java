package net.brasaro.android.api;

import java.util.Calendar;
import java.util.Date;

import unnamed.CalendarFactory;

public final class DateUtils2
{
	public static Date addHalfHour(Date date)
	{
		Calendar newDate = CalendarFactory.create();
		newDate.setTime(date);
		// 1800000 ms is 30 minutes. The Date passed in is not modified.
		newDate.add(Calendar.MILLISECOND, 1800000);
		return newDate.getTime();
	}
}
