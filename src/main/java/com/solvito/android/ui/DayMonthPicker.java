/*
 * Lets the user pick a day and a month with its year from two linked wheels, and keeps the result
 * in the date field. The month wheel lists the current month and the twelve after it, optionally
 * preceded by an Any entry. The day wheel lists the days of the selected month, optionally
 * preceded by its own Any entry. Moving the month wheel points the day adapter at that month and
 * pulls the day selection back into range, and either wheel then calls updateDate. The date and
 * both Any choices are stored in SavedState, and restoring them goes back through setDate.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.a;

import unnamed.TextWheelAdapter;
import unnamed.DateFormatUtils;

public class DayMonthPicker extends LinearLayout {

	private MonthAdapter monthAdapter;
	private WheelView monthYearWheel;
	private WheelView dayWheel;
	private DayAdapter dayAdapter;
	/**
	 * Both adapters and the index mappings read this flag on each call, so changing it changes how
	 * wheel positions translate into days.
	 */
	private boolean dayFlexible = true;
	private Date date;
	private boolean monthFlexible = true;
	/**
	 * This is the label of the day wheel's Any entry, shown only while dayFlexible is true.
	 */
	private String anyDayText = "Any";
	private String anyMonthText = "Any";

	public DayMonthPicker(Context context) {
		super(context);
		init(context);
	}

	public DayMonthPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		final DayMonthPicker me = this;

		// The wheels are looked up by id below, so the layout must be inflated into this view
		// first.
		LayoutInflater.from(context).inflate(UiResources.LayoutIds.day_month_picker, this, true);

		a onDayChangedListener = new a() {
			@Override
			public final void a(WheelView wheel) {
				me.updateDate();
			}
		};

		a onMonthYearChangedListener = new a() {
			@Override
			public final void a(WheelView wheel) {
				me.dayWheel.a(true);
				me.dayAdapter.setMonthYear(me.monthAdapter.getMonth(me.monthYearWheel),
						me.monthAdapter.getYear(me.monthYearWheel));
				// When Any is chosen for the month and dayFlexible is on, the day list shrinks to
				// its Any entry alone.
				me.dayAdapter.setAnyEnabled(me.dayFlexible && (me.monthAdapter.getMonth(me.monthYearWheel) == -1));

				// The day list can shrink, for example from 31 days plus Any to 28 plus Any, so a
				// selection past the new last index is moved onto that index.
				int maxDay = me.dayAdapter.getItemsCount() - 1;
				if (me.dayWheel.d() > maxDay) {
					me.dayWheel.setCurrentItem(maxDay);
				}
				me.updateDate();
			}
		};

		Calendar calendar = Calendar.getInstance();

		dayWheel = (WheelView)findViewById(UiResources.ViewIds.day_wheel);
		dayWheel.setCurrentItem(0);
		dayWheel.a(onDayChangedListener);
		dayWheel.setCyclic(true);
		dayWheel.setCenterDrawable(UiResources.DrawableIds.wheel_highlight_leftarrow);

		// No setter can run before the constructor body, so monthFlexible still holds its
		// initializer value of true here, and months is 14.
		int months = monthFlexible ? 14 : 13;
		monthAdapter = new MonthAdapter(context, months);
		monthAdapter.setItemResource(UiResources.LayoutIds.date_picker_month_year_item);

		monthYearWheel = (WheelView)findViewById(UiResources.ViewIds.month_year_wheel);
		monthYearWheel.setViewAdapter(monthAdapter);
		monthYearWheel.setCurrentItem(0);
		monthYearWheel.a(onMonthYearChangedListener);
		monthYearWheel.setCyclic(true);
		monthYearWheel.setCenterDrawable(UiResources.DrawableIds.wheel_highlight_rightarrow);

		// The initial day count comes from the current month; setMonthYear below then points the
		// adapter at the month the wheel shows.
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DayAdapter(context, daysInMonth);
		dayAdapter.setItemResource(UiResources.LayoutIds.date_picker_day_item);
		dayWheel.setViewAdapter(dayAdapter);
		dayAdapter.setMonthYear(monthAdapter.getMonth(monthYearWheel), monthAdapter.getYear(monthYearWheel));
		dayAdapter.setAnyEnabled(monthAdapter.getMonth(monthYearWheel) == -1);
		// This runs once so that date is non-null before onSaveInstanceState reads it.
		updateDate();

	}

	/**
	 * Moves both wheels to match date. The day and month flags ask for the Any entries instead,
	 * which happens only when the matching flexible flag is on. The date field takes the given
	 * value as it is, without going through updateDate.
	 */
	public void setDate(Date date, boolean day, boolean month) {
		this.date = date;
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		if (month && monthFlexible) {
			monthYearWheel.setCurrentItem(0);
		}
		else {
			// number of months
			int dostawavaj = calendar.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR);
			// dostawaj adds the year difference dostawavaj times 12 to the month difference,
			// giving the number of months from now. For example, March of next year seen from
			// November gives (2 - 10) + 12 = 4, which is index 5 when Any is present.
			int dostawaj = calendar.get(Calendar.MONTH) - Calendar.getInstance().get(Calendar.MONTH) + (dostawavaj * 12);
			monthYearWheel.setCurrentItem((monthFlexible ? 1 : 0) + dostawaj);
		}
		dayAdapter.setMonthYear(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
		dayAdapter.setAnyEnabled(dayFlexible && (monthAdapter.getMonth(monthYearWheel) == -1));
		if (day && dayFlexible) {
			dayWheel.setCurrentItem(0);
		}
		else {
			// With the Any entry at index 0, day n sits at index n; without it, day n sits at
			// index n - 1.
			dayWheel.setCurrentItem(calendar.get(Calendar.DATE) + (dayFlexible ? 0 : -1));
		}
	}

	public void setCanDayBeFlexible(boolean flexible) {
		dayFlexible = flexible;
	}

	public void setCanMonthBeFlexible(boolean flexible) {
		monthFlexible = flexible;
	}

	public void setAnyDayText(String word) {
		anyDayText = word;
	}

	public void setAnyMonthText(String word) {
		anyMonthText = word;
	}

	/**
	 * The calendar here holds the first of the shown month and supplies both the day count and the
	 * date for each item's day name.
	 */
	private final class DayAdapter extends TextWheelAdapter {
		private Calendar calendar = Calendar.getInstance();
		private boolean anyEnabled = false;
		private DayMonthPicker picker;

		public DayAdapter(final Context context, int count) {
			super(context, 1, count, (byte)0);
			picker = DayMonthPicker.this;
		}

		@Override
		public final int getItemsCount() {
			// For example, with dayFlexible on, February of a leap year gives 1 + 29 = 30 items,
			// while a month set to Any gives just 1.
			int theAdapterCount = (dayFlexible ? 1 : 0) + (!anyEnabled ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : 0);
			return theAdapterCount;
		}

		public final int getDayIndex(WheelView wheel) {
			// Maps the value from the wheel's d() to a day. With dayFlexible on, 0 gives -1 (Any)
			// and n gives day n; with it off, n gives day n + 1.
			final int day = (dayFlexible && (wheel.d() == 0)) ? -1 : (wheel.d() + 1) + (dayFlexible ? -1 : 0);
			return day;
		}

		public final void setMonthYear(int month, int year) {
			// DATE is set to 1 before the month changes so that a day such as 31 cannot roll the
			// calendar into the following month.
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
		}

		public final void setAnyEnabled(boolean enabled) {
			anyEnabled = enabled;
			// With Any enabled the list holds a single entry, so the wheel stops cycling.
			if (anyEnabled) {
				picker.dayWheel.setCyclic(false);
			}
			else {
				picker.dayWheel.setCyclic(true);
			}
		}

		@Override
		public final View getItem(int index, View cachedView, ViewGroup parent) {
			final View view = super.getItem(index, cachedView, parent);

			final TextView dayNameText = (TextView)view.findViewById(UiResources.ViewIds.date_picker_day_name_text);
			final TextView dayNumberText = (TextView)view.findViewById(UiResources.ViewIds.date_picker_day_number_text);
			final TextView anyText = (TextView)view.findViewById(UiResources.ViewIds.any_text);

			if (picker.dayFlexible && index == 0) {
				dayNameText.setVisibility(View.GONE);
				dayNumberText.setVisibility(View.GONE);
				anyText.setVisibility(View.VISIBLE);
				anyText.setText(anyDayText);
			}
			else {
				// This is the inverse of getDayIndex: with dayFlexible on, index 5 shows day 5;
				// with it off, index 5 shows day 6.
				final int day = ((index + 1) + (picker.dayFlexible ? -1 : 0));

				calendar.set(Calendar.DATE, day);

				final String shortDayName = DateFormatUtils.formatDayName(calendar.getTime());

				// Day numbers are zero-padded to two digits, so 7 is shown as 07.
				final String shortDayNumber = (day < 10 ? "0" : "") + Integer.toString(day);
				dayNameText.setVisibility(View.VISIBLE);
				dayNameText.setText(shortDayName);
				dayNumberText.setVisibility(View.VISIBLE);
				dayNumberText.setText(shortDayNumber);
				anyText.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * Maps wheel positions to month offsets from the current month. Each lookup starts a fresh
	 * Calendar at the present time, so the labels and values follow the clock instead of a fixed
	 * starting month.
	 */
	private final class MonthAdapter extends TextWheelAdapter {
		private Calendar calendar = Calendar.getInstance();
		private DayMonthPicker picker;

		public MonthAdapter(final Context context, final int count) {
			super(context,
				  0,
				  count,
				  (byte)0);
			picker = DayMonthPicker.this;
		}

		@Override
		public final int getItemsCount() {
			// This override reads monthFlexible on each call instead of using the count passed to
			// the constructor.
			return picker.monthFlexible ? 14 : 13;
		}

		public final int getMonth(WheelView wheel) {
			final int month;
			if (picker.monthFlexible && (wheel.d() == 0)) {
				month = -1;
			}
			else {
				// For example, in November with Any present, a value of 3 gives an offset of 2,
				// which is January (0); getYear then reports the following year.
				final int offset = picker.monthFlexible ? wheel.d() - 1 : wheel.d();
				calendar = Calendar.getInstance();
				calendar.add(Calendar.MONTH, offset);
				month = calendar.get(Calendar.MONTH);
			}
			return month;
		}

		public final int getYear(WheelView wheel) {
			final int year;
			if (picker.monthFlexible && (wheel.d() == 0)) {
				year = -1;
			}
			else {
				final int offset = picker.monthFlexible ? wheel.d() - 1 : wheel.d();
				calendar = Calendar.getInstance();
				calendar.add(Calendar.MONTH, offset);
				year = calendar.get(Calendar.YEAR);
			}
			return year;
		}

		@Override
		public final View getItem(int index, View cachedView, ViewGroup parent) {
			final View view = super.getItem(index, cachedView, parent);
			final TextView monthText = (TextView)view.findViewById(UiResources.ViewIds.month_text);
			final TextView yearText = (TextView)view.findViewById(UiResources.ViewIds.year_text);
			final TextView anyText = (TextView)view.findViewById(UiResources.ViewIds.any_text);

			if (picker.monthFlexible && index == 0) {
				monthText.setVisibility(View.GONE);
				yearText.setVisibility(View.GONE);
				anyText.setVisibility(View.VISIBLE);
				anyText.setText(picker.anyMonthText);
			}
			else {
				// With Any present, index 1 is the current month (offset 0), and each later index
				// is one month further ahead.
				final int month = index + (picker.monthFlexible ? -1 : 0);

				calendar = Calendar.getInstance();
				calendar.add(Calendar.MONTH, month);
				monthText.setVisibility(View.VISIBLE);
				final String monthName = DateFormatUtils.formatMonthName(calendar.getTime());
				monthText.setText(monthName);
				yearText.setVisibility(View.VISIBLE);
				// The year is shown next to each month, because the 13 months span two calendar
				// years.
				yearText.setText(String.format("%d", calendar.get(Calendar.YEAR)));
				anyText.setVisibility(View.GONE);
			}

			return view;
		}
	}

	public final void updateDate() {
		// a value of -1 means "any"; fall back to the current month and year
		int month = monthAdapter.getMonth(monthYearWheel);
		int year = monthAdapter.getYear(monthYearWheel);
		int day = dayAdapter.getDayIndex(dayWheel);

		Calendar calendar = Calendar.getInstance();
		// The day is first set to 1 so that changing the month cannot overflow; for example, the
		// 31st moved to February would otherwise land in March.
		calendar.set(Calendar.DATE, 1);

		if (month != -1) {
			calendar.set(Calendar.MONTH, month);
		}
		else {
			calendar.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
		}

		if (year != -1) {
			calendar.set(Calendar.YEAR, year);
		}
		else {
			calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		}

		// clamp the day to the length of the selected month
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// For example, day 31 in a 30-day month keeps max at 30, and day 12 replaces it with 12.
		// An Any day (-1) also passes this test, so max becomes -1 and the else branch below picks
		// the 1st.
		if (day <= max) {
			max = day;
		}

		if (max != -1) {
			calendar.set(Calendar.DATE, max);
		}
		else {
			calendar.set(Calendar.DATE, 1);
		}

		date = calendar.getTime();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.dateMillis = date.getTime();
		// The Any choices are read from the wheels instead of from date, because date always holds
		// a concrete day and month.
		ss.dayIsAny = dayAdapter.getDayIndex(dayWheel) == -1;
		ss.monthIsAny = monthAdapter.getMonth(monthYearWheel) == -1;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Restoring goes through setDate, so the flexible flags at restore time decide whether the
		// Any entries can be selected again.
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
		setDate(new Date(ss.dateMillis), ss.dayIsAny, ss.monthIsAny);
	}

	public static class SavedState extends BaseSavedState {
		long dateMillis;
		boolean dayIsAny;
		boolean monthIsAny;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			dateMillis = in.readLong();
			// The read order must match writeToParcel: one long, then the day flag and the month
			// flag, each written as an int.
			dayIsAny = in.readInt() > 0;
			monthIsAny = in.readInt() > 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeLong(dateMillis);
			out.writeInt(dayIsAny ? 1 : 0);
			out.writeInt(monthIsAny ? 1 : 0);
		}

		public static final Parcelable.Creator CREATOR
			= new SavedStateCreator();
	}

}
