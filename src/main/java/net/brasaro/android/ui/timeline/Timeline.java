package net.brasaro.android.ui.timeline;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.android.ui.HorizontalListView;
import com.solvito.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.R;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.delegates.Func2;
import net.brasaro.android.api.model.destinations.AbstractBrowseQuote;
import net.brasaro.android.api.model.destinations.BrowseCalendar;
import net.brasaro.android.api.searchresults.CalendarBrowseSearchResult;

import unnamed.CalendarFactory;
import unnamed.DateFormatUtils;
import unnamed.DisplayUtils;

/**
 * One leg's price calendar: a header with the leg title and the month labels, and below it a
 * horizontally scrolling row of day bars (TimelineItem) over the tideline of the lowest price.
 * Type 0 is the departure leg and type 1 the return leg. A tap selects or clears a day, scrolling
 * into another month asks for that month's prices, and a pinch zooms the bars.
 */
public class Timeline extends FrameLayout {

	/**
	 * Receives the month that scrolled into focus (an offset from the first month of the range)
	 * and the day the user selected or cleared (null).
	 */
	public interface OnVisibleRangeChangedListener {
		void onTimelineItemSelected(Timeline timeline, int month);

		void onTimelineDateSelected(Timeline timeline, Date date);
	}

	private static final float MIN_ZOOM = 0.4f;
	private static final float MAX_ZOOM = 1.6f;
	private static final int ITEM_WIDTH_DP = 44;

	private final TimelineMetrics metrics;
	private final StateDrawables drawables;
	private final CalendarTypefaceProvider typefaceProvider;
	private final ChevronBitmapCache chevrons;

	private final HeaderLayout header;
	private final TextView titleView;
	private final TextView priceView;
	private final TextView startLabel;
	private final TextView endLabel;
	private final TidelineFrameLayout tideline;
	private final TimelineList list;
	private final ProgressBar spinner;
	private final DayAdapter adapter = new DayAdapter();
	private final TitleVisibilityController titleController;
	private TimelineLabelPresenter labelPresenter;

	private OnVisibleRangeChangedListener listener;
	private int type;
	private Date startDate;
	private int dayCount;
	private double[] prices = new double[0];
	private double lowestPrice;
	private Date selectedDate;
	private Date referenceDate;

	private final int baseItemWidth;
	private float zoomScale = 1.0f;
	private int scaleFocusX;
	private float scaleFocusDay;

	private int firstVisible = -1;
	private int lastVisible = -1;
	private int focusMonth = -1;
	private int firstFocusMonth = -1;
	private int furthestFocusMonth = -1;

	/** A scroll asked for before the list has a width; applied by the next layout. */
	private Runnable pendingScroll;

	public Timeline(Context context, AttributeSet attrs) {
		super(context, attrs);

		metrics = new TimelineMetrics(context);
		drawables = new StateDrawables(getResources());
		typefaceProvider = new CalendarTypefaceProvider(new Func2<Typeface, Integer, Typeface>() {
			@Override
			public Typeface call(Typeface family, Integer style) {
				return Typeface.create(family, style);
			}
		});
		chevrons = new ChevronBitmapCache(context);
		baseItemWidth = DisplayUtils.dpToPx(ITEM_WIDTH_DP, context);

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		header = new HeaderLayout(context);
		titleView = newLabel(context, Gravity.LEFT);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		priceView = newLabel(context, Gravity.LEFT);
		priceView.setVisibility(INVISIBLE);
		startLabel = newLabel(context, Gravity.RIGHT);
		endLabel = newLabel(context, Gravity.LEFT);
		int inset = metrics.sideInset;
		header.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT));
		header.addView(priceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT));
		header.addView(startLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		header.addView(endLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		header.setPadding(inset, 0, 0, 0);
		column.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tideline = new TidelineFrameLayout(context);
		list = new TimelineList(context);
		list.setAdapter(adapter);
		// The list goes under the tideline bar, which TidelineFrameLayout keeps on top.
		tideline.addView(list, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		column.addView(tideline, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		spinner.setVisibility(INVISIBLE);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		titleController = new TitleVisibilityController(titleView, priceView, metrics);

		list.setOnVisibleRangeChangedListener(new HorizontalListView.OnVisibleRangeChangedListener() {
			@Override
			public void onVisibleRangeChanged(int startPosition, int endPosition) {
				onRangeChanged(startPosition, endPosition);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onDayTapped(position);
			}
		});

		setType(0);
		Calendar start = CalendarFactory.getStartCalendar();
		Calendar end = CalendarFactory.getStartCalendar();
		end.add(Calendar.MONTH, 12);
		setDateRange(start.getTime(), end.getTime());
	}

	private static TextView newLabel(Context context, int gravity) {
		TextView label = new LabelView(context);
		label.setSingleLine(true);
		label.setGravity(gravity);
		label.setTextColor(context.getResources().getColor(R.color.palette_text_dark_grey));
		return label;
	}

	public void setOnVisibleRangeChangedListener(OnVisibleRangeChangedListener listener) {
		this.listener = listener;
	}

	public void setType(int type) {
		this.type = type;
		titleView.setText(type == 1 ? R.string.journey_return : R.string.journey_outbound);
	}

	public int getType() {
		return type;
	}

	/**
	 * One bar per day from start to end, both included. Prices are cleared.
	 */
	public void setDateRange(Date start, Date end) {
		startDate = dayOf(start);
		dayCount = (int) DateUtils.countDaysBetween(startDate, end, true);
		prices = new double[dayCount];
		java.util.Arrays.fill(prices, -1);
		lowestPrice = 0;
		adapter.notifyDataSetChanged();
	}

	/**
	 * The other leg's selected day: a return cannot be before it, and a departure cannot be after
	 * it. Null lifts the limit.
	 */
	public void setReferenceDate(Date date) {
		referenceDate = date == null ? null : dayOf(date);
		refresh();
	}

	/**
	 * Selects a day, or clears the selection with null. With notify, the listener hears of it as
	 * if the user had tapped.
	 */
	public void setSelectedDate(Date date, boolean notify) {
		selectedDate = date == null ? null : dayOf(date);
		refresh();
		if (notify && listener != null) {
			listener.onTimelineDateSelected(this, selectedDate);
		}
	}

	public boolean hasSelectedDate() {
		return selectedDate != null;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	/**
	 * The price shown on the selected day, or -1 when nothing is selected or it has no price.
	 */
	public double getSelectedPrice() {
		int position = positionOf(selectedDate);
		return position < 0 ? -1 : prices[position];
	}

	/**
	 * Prices each day of this leg from the result. With the other leg's day known, a day's price
	 * comes from the return quote pairing the two days: the whole return price less the other
	 * leg's price when that is given, else half of it. Without a return quote (or without the
	 * other day) it is the cheapest quote of the day, a return quote counting at half.
	 */
	public void setSearchResult(CalendarBrowseSearchResult result, Date otherLegDate, double otherLegPrice) {
		java.util.Arrays.fill(prices, -1);
		lowestPrice = 0;
		if (result != null) {
			BrowseCalendar own = type == 1 ? result.getInboundCalendar() : result.getOutboundCalendar();
			BrowseCalendar other = type == 1 ? result.getOutboundCalendar() : result.getInboundCalendar();
			BrowseCalendar.CalendarDaySlot otherSlot = slotOf(other, otherLegDate);
			for (int position = 0; position < dayCount; position++) {
				Date day = dateAt(position);
				BrowseCalendar.CalendarDaySlot slot = slotOf(own, day);
				AbstractBrowseQuote returnQuote = otherSlot == null ? null : otherSlot.findReturnQuote(day, type);
				double price = -1;
				if (returnQuote != null) {
					price = otherLegPrice != -1 ? returnQuote.getPrice() - otherLegPrice : returnQuote.getQuotePrice();
				} else if (otherLegDate != null) {
					// No return quote for the pair: this leg is priced as a one-way.
					if (slot != null && slot.getCheapestOneWayQuote() != null) {
						price = slot.getCheapestOneWayQuote().getPrice();
					}
				} else if (slot != null && slot.getCheapestQuote() != null) {
					price = slot.getCheapestQuote().getQuotePrice();
				}
				prices[position] = price;
				if (price > 0 && isAvailable(day) && (lowestPrice == 0 || price < lowestPrice)) {
					lowestPrice = price;
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				tideline.setLowestPrice(lowestPrice);
			}
		});
	}

	private BrowseCalendar.CalendarDaySlot slotOf(BrowseCalendar calendar, Date day) {
		if (calendar == null || day == null) {
			return null;
		}
		// The result's calendar counts its own days, which may start on another day than the bars.
		Date first = calendar.dateAtSlot(0).getDate();
		return day.before(first) || DateUtils.countDaysBetween(first, day, false) >= calendar.getSlots().size()
				? null : calendar.getSlot(day);
	}

	/**
	 * Redraws every bar with the current prices, states and zoom.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
		double price = getSelectedPrice();
		priceView.setText(price > 0 ? AppSettings.formatPrice((float) price, true, true, getContext()) : "");
	}

	/**
	 * Lays the bars out again once the window knows its size.
	 */
	public void updateLayout() {
		requestLayout();
		list.requestLayout();
	}

	public void setDataDownloadingSpinnerVisibility(int visibility) {
		spinner.setVisibility(visibility);
	}

	/**
	 * Scrolls so that the day is the first one shown.
	 */
	public void scrollToDate(final Date date) {
		final int position = positionOf(dayOf(date));
		if (position >= 0) {
			scrollWhenLaidOut(new Runnable() {
				@Override
				public void run() {
					list.jumpTo(position * itemWidth());
				}
			});
		}
	}

	/**
	 * Scrolls so that the selected day is in the middle.
	 */
	public void scrollToSelectedDate() {
		final int position = positionOf(selectedDate);
		if (position >= 0) {
			scrollWhenLaidOut(new Runnable() {
				@Override
				public void run() {
					list.jumpTo(position * itemWidth() - (getWidth() - itemWidth()) / 2);
				}
			});
		}
	}

	/**
	 * Scrolls so that this timeline starts on the same day as the other one.
	 */
	public void scrollToMatch(final Timeline other) {
		scrollWhenLaidOut(new Runnable() {
			@Override
			public void run() {
				float day = (float) other.list.getCurrentX() / other.itemWidth();
				list.scrollTo((int) (day * itemWidth()));
			}
		});
	}

	private void scrollWhenLaidOut(Runnable scroll) {
		if (getWidth() > 0) {
			scroll.run();
		} else {
			pendingScroll = scroll;
		}
	}

	public Date getFirstVisibleDate() {
		return firstVisible < 0 ? null : dateAt(firstVisible);
	}

	public Date getLastVisibleDate() {
		return lastVisible < 0 ? null : dateAt(lastVisible);
	}

	/**
	 * How many months past the first one shown the user has scrolled to.
	 */
	public int getMonthsScrolledAhead() {
		return firstFocusMonth < 0 ? 0 : Math.max(0, furthestFocusMonth - firstFocusMonth);
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		list.setScalingStarted();
		int[] location = new int[2];
		list.getLocationInWindow(location);
		scaleFocusX = (int) detector.getFocusX() - location[0];
		scaleFocusDay = (float) (list.getCurrentX() + scaleFocusX) / itemWidth();
		return true;
	}

	/**
	 * Zooms the bars about the gesture's focus, which keeps the same day under the fingers.
	 */
	public boolean onScale(ScaleGestureDetector detector) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomScale * detector.getScaleFactor()));
		if (zoom == zoomScale) {
			return false;
		}
		zoomScale = zoom;
		adapter.notifyDataSetChanged();
		list.jumpTo((int) (scaleFocusDay * itemWidth()) - scaleFocusX);
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		list.setScalingStopped();
	}

	private int itemWidth() {
		return Math.max(1, Math.round(baseItemWidth * zoomScale));
	}

	private Date dateAt(int position) {
		if (position < 0 || position >= dayCount) {
			return null;
		}
		Calendar calendar = CalendarFactory.create();
		calendar.setTime(startDate);
		calendar.add(Calendar.DAY_OF_MONTH, position);
		return calendar.getTime();
	}

	/**
	 * The start of the date's day in the app's time zone.
	 */
	private static Date dayOf(Date date) {
		Calendar calendar = CalendarFactory.create();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private int positionOf(Date date) {
		if (date == null || date.before(startDate)) {
			return -1;
		}
		int position = (int) DateUtils.countDaysBetween(startDate, date, false);
		return position < dayCount ? position : -1;
	}

	/**
	 * A return day before the departure, or a departure day after the return, cannot be chosen.
	 */
	private boolean isAvailable(Date day) {
		if (referenceDate == null) {
			return true;
		}
		return type == 1 ? !day.before(referenceDate) : !day.after(referenceDate);
	}

	private void onDayTapped(int position) {
		Date day = dateAt(position);
		if (day == null || !isAvailable(day)) {
			return;
		}
		setSelectedDate(day.equals(selectedDate) ? null : day, true);
	}

	private void onRangeChanged(int start, int end) {
		firstVisible = start;
		lastVisible = end;
		placeLabels();

		Date middle = dateAt((start + end) / 2);
		if (middle != null) {
			int month = monthOffset(middle);
			if (firstFocusMonth < 0) {
				firstFocusMonth = month;
			}
			furthestFocusMonth = Math.max(furthestFocusMonth, month);
			if (month != focusMonth) {
				focusMonth = month;
				if (listener != null) {
					listener.onTimelineItemSelected(this, month);
				}
			}
		}
	}

	private int monthOffset(Date date) {
		Calendar first = CalendarFactory.create();
		first.setTime(startDate);
		Calendar other = CalendarFactory.create();
		other.setTime(date);
		return (other.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
				+ other.get(Calendar.MONTH) - first.get(Calendar.MONTH);
	}

	private void placeLabels() {
		if (labelPresenter != null && firstVisible >= 0 && lastVisible >= firstVisible) {
			labelPresenter.layoutLabels(firstVisible, lastVisible);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		labelPresenter = new TimelineLabelPresenter(startLabel, endLabel,
				new Func1<Integer, Date>() {
					@Override
					public Date call(Integer position) {
						return dateAt(position);
					}
				},
				new Func1<Date, String>() {
					@Override
					public String call(Date date) {
						return DateFormatUtils.formatMonthName(date);
					}
				},
				new Func1<Date, View>() {
					@Override
					public View call(Date date) {
						int position = positionOf(date);
						return position < 0 ? null : list.getChildAt(position - firstVisible);
					}
				},
				titleController, metrics.sideInset, w);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// A waiting scroll is set before the row lays out, so the first days shown are the right
		// ones and no month is asked for on the way.
		if (pendingScroll != null && getWidth() > 0) {
			Runnable scroll = pendingScroll;
			pendingScroll = null;
			scroll.run();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.zoomScale = zoomScale;
		state.scrollX = list.getCurrentX();
		state.firstFocusMonth = firstFocusMonth;
		state.furthestFocusMonth = furthestFocusMonth;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcelable) {
		if (!(parcelable instanceof SavedState)) {
			super.onRestoreInstanceState(parcelable);
			return;
		}
		final SavedState state = (SavedState) parcelable;
		super.onRestoreInstanceState(state.getSuperState());
		zoomScale = state.zoomScale;
		firstFocusMonth = state.firstFocusMonth;
		furthestFocusMonth = state.furthestFocusMonth;
		adapter.notifyDataSetChanged();
		scrollWhenLaidOut(new Runnable() {
			@Override
			public void run() {
				list.jumpTo(state.scrollX);
			}
		});
	}

	/**
	 * Zoom, scroll position and how far the user has scrolled, kept across recreation.
	 */
	static class SavedState extends BaseSavedState {
		float zoomScale;
		int scrollX;
		int firstFocusMonth;
		int furthestFocusMonth;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel parcel) {
			super(parcel);
			zoomScale = parcel.readFloat();
			scrollX = parcel.readInt();
			firstFocusMonth = parcel.readInt();
			furthestFocusMonth = parcel.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeFloat(zoomScale);
			out.writeInt(scrollX);
			out.writeInt(firstFocusMonth);
			out.writeInt(furthestFocusMonth);
		}

		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	}

	/**
	 * The day bars.
	 */
	private final class DayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dayCount;
		}

		@Override
		public Object getItem(int position) {
			return dateAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View recycled, ViewGroup parent) {
			TimelineItem item = recycled instanceof TimelineItem ? (TimelineItem) recycled
					: new TimelineItem(getContext(), metrics, drawables, typefaceProvider, chevrons);
			item.setLayoutParams(new ViewGroup.LayoutParams(itemWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			Date day = dateAt(position);
			item.setZoomScale(zoomScale);
			item.setDate(day);
			item.setPrice(prices[position]);
			item.setTidelinePrice(lowestPrice);
			item.setState(!isAvailable(day) ? TimelineItem.State.UNAVAILABLE
					: day.equals(selectedDate) ? TimelineItem.State.SELECTED : TimelineItem.State.AVAILABLE);
			item.invalidate();
			return item;
		}
	}

	/**
	 * The scrolling row, with a jump that takes effect on the next layout.
	 */
	private static final class TimelineList extends HorizontalListView {
		TimelineList(Context context) {
			super(context, null);
		}

		final void jumpTo(int x) {
			synchronized (this) {
				mScroller.startScroll(mCurrentX, 0, x - mCurrentX, 0, 0);
			}
			requestLayout();
		}
	}

	/**
	 * Keeps the month labels where TimelineLabelPresenter put them whenever the header is laid
	 * out again.
	 */
	private final class HeaderLayout extends FrameLayout {
		HeaderLayout(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			placeLabels();
		}
	}

	/**
	 * A label that ignores a text equal to the one shown, so placing the labels on every layout
	 * does not ask for another layout.
	 */
	private static final class LabelView extends TextView {
		LabelView(Context context) {
			super(context);
		}

		@Override
		public void setText(CharSequence text, BufferType type) {
			if (getText() == null || !TextUtils.equals(text, getText().toString())) {
				super.setText(text, type);
			}
		}
	}
}
