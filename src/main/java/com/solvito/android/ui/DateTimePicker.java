/*
 * A compound widget that lets the user pick a day within a range, plus an hour and a quarter-hour
 * minute, on three wheels inflated from a layout. initViews sets the day range, which defaults to
 * today through one month later. It then builds the adapters and positions each wheel from the
 * current date. The onChange callback handed to all three wheels calls updateDate, which rebuilds
 * date from the wheels. setDate works the other way and moves the wheels to a given date. The
 * selection survives instance-state saving as epoch milliseconds.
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

import com.solvito.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.a;

import unnamed.TextWheelAdapter;

/** 
 * Date/time picker widget built from WheelViews.  Lets the user pick a day, an hour and a multiple of
 * 15 minutes.<br />
 * <br />
 * A date restored from instance state (ie, screen rotation, etc) replaces the current date.
 */
public class DateTimePicker extends LinearLayout {
	private static String TAG = "DateTimePicker";
	
	private WheelView dayMonthWheel;
	private TextWheelAdapter minuteAdapter;
	private DayMonthWheelAdapter dayMonthAdapter;
	private WheelView hourWheel;
    private WheelView minuteWheel;
	/**
	 * The selected moment. It starts at construction time and is overwritten by updateDate and
	 * setDate. It is also the anchor used for the range start when none is given.
	 */
	private Date date = new Date();
	/**
	 * Both bounds are normalized to the start of their day in the default time zone, and the day
	 * adapter counts its items between them.
	 */
	private Date startDate;
	private Date endDate;
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// The parent's state is wrapped so the view's own state still restores; only the selected
		// time is added, as epoch milliseconds.
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		
		ss.time = date.getTime();
		
		return ss;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState)state;
		
		// Unwrapping mirrors the save: the parent gets its part first, then the saved millis
		// become the date and move the wheels.
		super.onRestoreInstanceState(ss.getSuperState());
		
		setDate(new Date(ss.time));
	}
	
	protected static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	public DateTimePicker(Context context) {
		super(context);
		initViews(context);
	}
	
	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context) {
		// Captured so the anonymous callback can reach this picker's updateDate.
		final DateTimePicker outer = this;
		
		// load the LayoutInflater and attach to the raw view
		LayoutInflater.from(context).inflate(UiResources.LayoutIds.datetime_picker_wheels, this, true);
		
		a onChange = new a() {
			@Override
			public final void a(WheelView wheel) {
				outer.updateDate();
			}
		};
		
		// Both fields are still null here, so startDate becomes the start of today and endDate the
		// start of the day one month later. The adapter and wheels don't exist yet, so the setters
		// only fill the fields. setStartDate must run first, because the default end is computed
		// from this.startDate.
		setStartDate(startDate);
		setEndDate(endDate);
		
		// The adapter is built from the bounds just set, and the wheel is then moved to the day
		// that holds date.
		dayMonthAdapter = new DayMonthWheelAdapter(context, startDate, endDate);
		dayMonthAdapter.d(UiResources.LayoutIds.date_picker_daymonth_item);
		
		dayMonthWheel = (WheelView)findViewById(UiResources.ViewIds.date_picker_daymonth_wheel);
		dayMonthWheel.a(onChange);
		dayMonthWheel.setCyclic(false);
		dayMonthWheel.setCenterDrawable(UiResources.DrawableIds.wheel_highlight_leftarrow);
		dayMonthWheel.setViewAdapter(dayMonthAdapter);
		dayMonthWheel.setCurrentItem(dayMonthAdapter.indexOf(date));
		
		// The hour and minute wheels take their starting positions from date's fields in the
		// default time zone.
		Calendar calendar = getCalendar();
		calendar.setTime(date);
		
		TextWheelAdapter hourAdapter = new TextWheelAdapter(context, 0, 23, (byte) 0);
		hourAdapter.d(UiResources.LayoutIds.date_picker_time_item);
		hourAdapter.e(UiResources.ViewIds.date_picker_time_text);
		
		hourWheel = (WheelView)findViewById(UiResources.ViewIds.date_picker_hour_wheel);
		hourWheel.setViewAdapter(hourAdapter);
		// Hour of day, 0 to 23, is used directly as the wheel index.
		hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		hourWheel.a(onChange);
		hourWheel.setCyclic(true);
		hourWheel.setCenterDrawable(UiResources.DrawableIds.wheel_highlight_none);
		
		minuteAdapter = new TextWheelAdapter(context, 0, 45, 15, "%02d");
		minuteAdapter.d(UiResources.LayoutIds.date_picker_time_item);
		minuteAdapter.e(UiResources.ViewIds.date_picker_time_text);
		
		minuteWheel = (WheelView)findViewById(UiResources.ViewIds.date_picker_minute_wheel);
		minuteWheel.setViewAdapter(minuteAdapter);
		// Integer division picks the quarter that contains the minute: 37 gives 37 / 15 = 2, and
		// 59 gives 3.
		minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE) / 15);
		minuteWheel.a(onChange);
		minuteWheel.setCenterDrawable(UiResources.DrawableIds.wheel_highlight_rightarrow);
	}
	
	/**
	 * Stores the date and moves all three wheels to it. The minute rounds down to its quarter as
	 * in initViews, and a day outside the range lands on the nearest end through indexOf.
	 */
	public void setDate(Date date) {
		this.date = date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE) / 15);
		dayMonthWheel.setCurrentItem(dayMonthAdapter.indexOf(date));
	}
	
	/**
	 * Normalizes the range start, falling back to the start of the selected day when null. Once
	 * the wheels exist, it hands the start to the adapter, refreshes the day wheel and re-centres
	 * it on the selected day, whose index shifts when the start moves.
	 */
	public void setStartDate(Date startDate) {	
		if (startDate == null) {
			this.startDate = DateUtils.startOfDay(date, Calendar.getInstance().getTimeZone());
		} else {
			this.startDate = DateUtils.startOfDay(startDate, Calendar.getInstance().getTimeZone());
		}
		if ((dayMonthWheel != null) && (dayMonthAdapter != null)) {
			dayMonthAdapter.setStartDate(this.startDate);
			dayMonthWheel.a(true);
			dayMonthWheel.setCurrentItem(dayMonthAdapter.indexOf(date));
		}
	}
	
	private void setEndDate(Date endDate) {
		// With a null argument the method recurses once with startDate plus one calendar month, so
		// this.startDate must already be set.
		if (endDate == null) {
			// default to one month after the start date
			setEndDate(DateUtils.addToCalendar(Calendar.getInstance(), this.startDate, Calendar.MONTH, 1));
		} else {
			this.endDate = DateUtils.startOfDay(endDate, Calendar.getInstance().getTimeZone());
		}
		if ((dayMonthWheel != null) && (dayMonthAdapter != null)) {
			dayMonthAdapter.setEndDate(this.endDate);
			dayMonthWheel.a(true);
			dayMonthWheel.setCurrentItem(dayMonthAdapter.indexOf(date));		
		}
	}
	
	/**
	 * Rebuilds date from the wheels. The calendar starts from the adapter's day for the day wheel,
	 * then has its hour and minute fields overwritten, so the date part comes from the day range
	 * and the time part from the other two wheels.
	 */
	public final void updateDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dayMonthAdapter.getDateAt(dayMonthWheel.d()));
		calendar.set(Calendar.HOUR_OF_DAY, hourWheel.d());
		calendar.set(Calendar.MINUTE, minuteAdapter.b(minuteWheel.d()));
		
		date = calendar.getTime();
	}
	
	/**
	 * Supplies one row per day of the picker's range, each showing weekday, day number and month;
	 * row index i stands for startDate plus i days.
	 */
	private final class DayMonthWheelAdapter extends TextWheelAdapter {
		private DateTimePicker picker;
		private Date startDate;
		private Date endDate;
		/**
		 * tempCalendar is reused by getDateAt and displayCalendar by row building, so no Calendar
		 * is allocated per row.
		 */
		private Calendar tempCalendar = Calendar.getInstance();
		// -1 marks the count as not yet computed
		private int cachedCount = -1;
		private Calendar displayCalendar = Calendar.getInstance();
		
		public DayMonthWheelAdapter(Context context, Date startDate, Date endDate) {
			// The item count is computed from the constructor arguments because the superclass
			// constructor must run before the fields are stored; the a() override below recomputes
			// it from the fields.
			super(context, 0, (int)DateUtils.countDaysBetween(startDate, endDate, true), (byte) 0);
			
			this.picker = DateTimePicker.this;;
			this.startDate = DateUtils.startOfDay(startDate, DateTimePicker.getCalendar().getTimeZone());
			this.endDate = DateUtils.startOfDay(endDate, DateTimePicker.getCalendar().getTimeZone());
			
			displayCalendar.setTimeZone(DateTimePicker.getCalendar().getTimeZone());
		}
		
		/**
		 * Adds index days with Calendar.add, so months and years roll over: a start of 30 January
		 * with index 3 gives 2 February. getTime returns a new Date, so later calls leave earlier
		 * results unchanged.
		 */
		private Date getDateAt(int index) {
			tempCalendar.setTime(startDate);
			tempCalendar.add(Calendar.DATE, index);
			
			return tempCalendar.getTime();
		}
		
		/**
		 * Clamps the date into the range. Anything before startDate maps to 0, and so does any
		 * date when endDate precedes startDate. Anything after endDate maps to endDate's index.
		 */
		public final int indexOf(Date date) {
			if (date.before(startDate)) {
				return 0;
			} else if (date.after(endDate)) {
				date = endDate;
				if (date.before(startDate)) {
					return 0;
				}
			}
			
			return (int)DateUtils.countDaysBetween(startDate, date, false);
		}
		
		@Override
		public final int a() {
			// The count is cached and recomputed lazily after either bound changes.
			if (cachedCount == -1) {
				cachedCount = (int)DateUtils.countDaysBetween(startDate, endDate, true);
			}
			
			return cachedCount;
		}
		
		@Override
		public final View a(int index, View convertView, ViewGroup parent) {
			// The superclass builds or reuses the row view; this override then fills the three
			// text fields for that row's day.
			convertView = super.a(index, convertView, parent);
			
			Date date = getDateAt(index);
			displayCalendar.setTime(date);
			
			// Weekday and month names come as abbreviated strings from Android's DateUtils;
			// Calendar.MONTH is zero-based, which matches what getMonthString expects.
			findTextView(convertView, UiResources.ViewIds.date_picker_day_name_text).setText(android.text.format.DateUtils.getDayOfWeekString(displayCalendar.get(Calendar.DAY_OF_WEEK), android.text.format.DateUtils.LENGTH_MEDIUM));
			findTextView(convertView, UiResources.ViewIds.date_picker_day_number_text).setText(String.valueOf(displayCalendar.get(Calendar.DATE)));
			findTextView(convertView, UiResources.ViewIds.date_picker_month_text).setText(android.text.format.DateUtils.getMonthString(displayCalendar.get(Calendar.MONTH), android.text.format.DateUtils.LENGTH_MEDIUM));
			
			return convertView;
		}
		
		private TextView findTextView(View root, int id) {
			try {
				// An id of 0 means the root itself is the text field, and a non-zero id is looked
				// up under root. A view of another type surfaces as IllegalStateException rather
				// than a bare ClassCastException.
				if ((id == 0) && (root instanceof TextView)) {
					return (TextView)root;
				} else if (id != 0) {
					return (TextView)root.findViewById(id);
				} else {
					return null;
				}			
			} catch (ClassCastException e) {
				throw new IllegalStateException("DayMonthWheelAdapter requires the resource ID to be a TextView", e);
			}
		}
		
		public final void setStartDate(Date startDate) {
			this.startDate = startDate;
			// Resetting the cache makes the next a() call recount days for the new bound.
			cachedCount = -1;
		}
		
		public final void setEndDate(Date endDate) {
			this.endDate = endDate;
			cachedCount = -1;
		}
	}
	
	public static class SavedState extends BaseSavedState {
		/**
		 * Selected time in epoch milliseconds.
		 */
		long time;
		
		SavedState(Parcelable superState) {
			super(superState);
		}
		
		SavedState(Parcel in) {
			super(in);
			time = in.readLong();
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The time is written after the parent's state, and the Parcel constructor reads it
			// back in that same order.
			super.writeToParcel(out, flags);
			out.writeLong(time);
		}
		
		/**
		 * Android looks up this static CREATOR field to rebuild the state from a Parcel.
		 */
		public static final Parcelable.Creator CREATOR = new DateTimePickerSavedStateCreator();
	}
}
