/*
 * Shows a horizontally scrolling strip of window screenshots, one frame per window, and tracks
 * which frame sits under a fixed target point near the centre of the view. The inner container
 * holds a leading padding view, then the frames, then a trailing padding view. The screenshots map
 * ties each frame's bitmap to its container position and to its frame index, which is one lower.
 * Touch handling and swipe callbacks end by snapping to a frame through scrollToChildAnimated.
 * Every scroll change rechecks the target point, dims the old frame, undims the new one and
 * notifies the listener. loadScreenshots must run before any touch, since it sets the sizes the
 * move handling reads.
 */
package net.brasaro.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.util.Logger;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.brasaro.android.R;
import net.brasaro.android.ui.multiwindow.ScreenMetrics;
import net.brasaro.android.ui.multiwindow.ScreenshotHelper;
import net.brasaro.android.ui.multiwindow.WindowListAnimator;

import unnamed.AnimationRequest;
import unnamed.DisplayUtils;
import unnamed.ImageViewAnimator;
import unnamed.LocaleManager;
import unnamed.MultiWindowStack;
import unnamed.ObservableAnimator;
import unnamed.SwipeGestureListener;

public class PositionalScrollView extends HorizontalScrollView implements ViewEventListener {
	private static final String LOG = Logger.buildTag("skyscanner", PositionalScrollView.class);

	/**
	 * Sole child of this scroll view; index 0 and the last index hold padding views, and the
	 * frames sit between them.
	 */
	final LinearLayout container;
	private final ScreenshotHelper layoutHelper = new ScreenshotHelper();
	private final Rect hitRect = new Rect();
	private final Rect visibleRect = new Rect();
	/**
	 * Keyed by each frame's bitmap, the same object that frame's close button holds; entries must
	 * be renumbered whenever a frame leaves.
	 */
	final HashMap<Bitmap, ChildEntry> screenshots = new HashMap<Bitmap, ChildEntry>();
	/**
	 * A frame index, not a container index; ScrollToInitialRunnable adds one.
	 */
	int initialIndex;
	/**
	 * layoutSize is the scaled screenshot size; screenshotSize adds the close button's width and
	 * height to it to give the frame size.
	 */
	private int[] layoutSize, screenshotSize;
	private final Rect childHitRect = new Rect();
	/**
	 * Container index of the frame under the target point, or -1 when none has been picked since
	 * the last close.
	 */
	int selectedChildIndex = -1;
	private Point touchDownPoint = null;
	/**
	 * Holds the pointer index of the down event; -1 marks a touch that already ended in a snap,
	 * and its later events are swallowed.
	 */
	private int activePointerId;
	/**
	 * selectedChildIndex copied at touch down, so a swipe moves one step from where the touch
	 * began.
	 */
	private int selectedIndex;
	/**
	 * Space left of a centred frame; subtracting it from a frame's left edge centres that frame.
	 */
	private int childPadding;
	private GestureDetector gestureDetector;
	private CountDownTimer scrollTimer;
	private final int edgePadding;
	private ViewEventListener listener;
	private Bitmap closeButtonBitmap;

	public PositionalScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Extra padding on the close button's left and bottom, 20 dp in pixels.
		edgePadding = DisplayUtils.dpToPx(20, context);


		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Runs once, before the first draw, when this view's size is known; the listener removes
		// itself first so later draws skip it.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				getHitRect(hitRect);
				// small target rectangle used to detect the child under the selection point
				visibleRect.top = hitRect.height() / 3 - 2;
				// For a 1080 by 600 view this gives top 198, bottom 199, left 538 and right 539, a
				// one pixel rectangle.
				visibleRect.bottom = visibleRect.top + 1;
				visibleRect.left = hitRect.width() / 2 - 2;
				visibleRect.right = visibleRect.left + 1;

				// Returning false cancels only this draw pass; the listener is already gone, so
				// the next pass draws.
				return false;
			}
		});

		final SwipeGestureListener.SwipeCallback gestureListener = new SwipeGestureListener.SwipeCallback() {
			@Override
			public boolean onSwipeLeft() {
				int scrollPos;

				// Container indices: one past the current frame, never beyond the child count,
				// which scrollToChildAnimated then clamps to the last child.
				scrollPos = Math.min(selectedIndex + 1, container.getChildCount());
				scrollToChildAfterDelay(scrollPos);

				return true;
			}

			@Override
			public boolean onSwipeRight() {
				int scrollPos;

				// Floored at 0, the leading padding's index, whose target is below zero and is
				// clamped by the scroll view to the start.
				scrollPos = Math.max(selectedIndex - 1, 0);
				scrollToChildAfterDelay(scrollPos);

				return true;
			}
		};
		// The detector gets down events in onInterceptTouchEvent and the rest in onTouchEvent.
		gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(gestureListener));

	}

	public void setInitialSelectedIndex(int initialIndex) {
		this.initialIndex = initialIndex;
	}

	public void setListener(ViewEventListener listener) {
		this.listener = listener;
	}

	/**
	 * index is a container index passed on unchanged, unlike scrollToChild, which adds one.
	 */
	private void scrollToChildAfterDelay(final int index) {
		// keep this view from intercepting touch events until the delayed scroll starts
		requestDisallowInterceptTouchEvent(true);

		final PositionalScrollView scrollView = this;
		// After 50 ms, parents may intercept again and the animated snap begins, with no callback
		// at its end.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.requestDisallowInterceptTouchEvent(false);
				scrollView.scrollToChildAnimated(index, null, false);
			}
		}, 50);
	}

	/**
	 * Returns true for every event of a finished touch. Otherwise a swipe the detector recognises
	 * is consumed here. If there is no swipe, a move farther than one frame width from the down
	 * point stops reaching the base scroll view, and lifting or cancelling snaps to the selected
	 * frame.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// the current touch has already been handled
		if (activePointerId == -1) {
			return true;
		}

		boolean eventConsumed = false;

		// swipe left/right to move the list left/right
		if (!gestureDetector.onTouchEvent(ev)) {
			final int action = ev.getAction();

			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					break;

				case MotionEvent.ACTION_MOVE: {
					// activePointerId holds the pointer index taken at touch down, which is the
					// form getX expects.
					final int currentX = (int) MotionEventCompat.getX(ev, activePointerId);

					// calculate delta on x axis from initial touch point
					final int initialX = touchDownPoint.x;
					final int xDelta = Math.abs(initialX - currentX);
					// Example: with frames 600 px wide and a down at x 900, the base view keeps
					// scrolling until the finger reaches x 300.
					boolean deltaSufficient = xDelta >= screenshotSize[0];

					String.format("initialX=%d, currentX=%d, delta=%d, deltaLargerThanScreenShot=%b", initialX, currentX, xDelta, deltaSufficient);

					eventConsumed = deltaSufficient;

					break;
				}

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL: {
					// Snaps to the frame that onScrollChanged last found under the target point.
					scrollToChildAfterDelay(selectedChildIndex);
					activePointerId = -1; // invalidate touch
					eventConsumed = true;

					break;
				}
			}

			if (!eventConsumed) {
				return super.onTouchEvent(ev);
			}
		}
		return true;
	}

	/**
	 * Only down events change state here. The detector sees the down it needs for later swipes,
	 * any running snap animation stops, parents may intercept again, and the down point and
	 * pointer index are stored for onTouchEvent. The base class still decides whether to
	 * intercept.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				gestureDetector.onTouchEvent(ev);
				selectedIndex = selectedChildIndex;
				if (scrollTimer != null) {
					scrollTimer.cancel();
				}
				requestDisallowInterceptTouchEvent(false);
				activePointerId = MotionEventCompat.getActionIndex(ev);
				touchDownPoint = new Point((int) ev.getX(), (int) ev.getY());
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Finds the first container child whose hit rectangle, shifted into on-screen coordinates,
	 * contains the target point and is not already selected. Only a child found in the map, so a
	 * frame and not a padding view, changes selectedChildIndex, and the listener then hears of the
	 * new and old frames.
	 */
	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		ViewGroup group = container;
		// determine index if the line changes
		final int childCount = group.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = group.getChildAt(i);
			view.getHitRect(childHitRect);

			// Example: a frame spanning 700 to 1300 with l at 300 spans 400 to 1000 on screen,
			// which covers a target at x 538.
			int minX = l;
			if (minX < 0) {
				minX = 0;
			}

			childHitRect.left -= minX;
			childHitRect.right -= minX;

			// now we've found a newly selected child overlapping the target rectangle
			if (childHitRect.contains(visibleRect) && selectedChildIndex != i) {
				// notify selection change
				ChildEntry oldWindow = null, screenShot = null;

				// The old window is the entry at the previous container index; with
				// selectedChildIndex at -1 none matches and oldView stays null.
				Set<Bitmap> allScreenshots = screenshots.keySet();
				for (Bitmap b : allScreenshots) {
					ChildEntry childEntry = screenshots.get(b);

					if (childEntry.position == selectedChildIndex) {
						oldWindow = childEntry;
					} else if (childEntry.view == view) {
						screenShot = childEntry;
					}

				}

				View oldView = oldWindow != null ? oldWindow.view : null;
				int oldViewIndex = oldWindow != null ? oldWindow.childIndex : -1;

				// True when at most one frame remains.
				boolean isLastWindow = allScreenshots.size() <= 1;

				if (screenShot != null) {
					onViewChanged(screenShot.view, screenShot.childIndex, oldView, oldViewIndex, isLastWindow);
					selectedChildIndex = i;
				}

				break;
			}
		}
	}

	/**
	 * position is the container index and childIndex the frame index. They are created one apart
	 * and closeScreenshot lowers both together, so position always equals childIndex plus one.
	 */
	private final class ChildEntry {
		int position;
		final View view;
		int childIndex;

		public ChildEntry(final int position, final View view, final int childIndex) {
			this.position = position;
			this.view = view;
			this.childIndex = childIndex;
		}
	}

	/**
	 * Does nothing, dimming included, without a listener. The image tagged screenshot is undimmed
	 * in the new frame and dimmed in the old one, whose click then scrolls it back to the centre.
	 */
	@Override
	public final void onViewChanged(final View currentView, final int currentIndex, final View previousView, final int previousIndex, boolean isLastWindow) {
		if (listener != null) {
			DimmableImageView imageView = (DimmableImageView) currentView.findViewWithTag("screenshot");
			imageView.setDim(false);

			if (previousView != null) {
				imageView = (DimmableImageView) previousView.findViewWithTag("screenshot");
				imageView.setDim(true);
				final PositionalScrollView scrollView = this;
				previousView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The frame's current index, which closing an earlier frame lowers.
						for (ChildEntry entry : scrollView.screenshots.values()) {
							if (entry.view == v) {
								scrollView.scrollToChild(entry.childIndex, null);
								return;
							}
						}
					}
				});

			}
			listener.onViewChanged(currentView, currentIndex, previousView, previousIndex, isLastWindow);
		}
	}

	@Override
	public final void onIndexSelected(final int position) {
		if (listener != null) {
			listener.onIndexSelected(position);
		}
	}

	/**
	 * position is a frame index; adding one skips the leading padding view.
	 */
	public final void scrollToChild(final int position, final Runnable callback) {
		scrollToChildAnimated(position + 1, callback, false);
	}

	/**
	 * -1 means no target and is ignored. With force, the view jumps and the callback runs at once.
	 * Otherwise a 250 ms timer ticking every 10 ms moves the view, and the callback runs at the
	 * end only if the view is still enabled.
	 */
	final void scrollToChildAnimated(final int position, final Runnable callback, final boolean force) {
		if (position != -1) {
			String.format("scrollToChildViewIndex (i=%d)", position);
			// Indices past the end are clamped to the last child, the trailing padding view.
			final int index = position >= container.getChildCount() ? container.getChildCount() - 1
					: position;

			// Example: screen 1080 wide and frame 600 wide give childPadding 240; a frame whose
			// left edge is 840 gives targetX 600, centring it.
			final int targetX = container.getChildAt(index).getLeft()
					- childPadding;

			if (force) {
				scrollTo(targetX, 0);

				if (callback != null) {
					callback.run();
				}
			} else {
				final int distance = targetX - getScrollX();
				final Interpolator interpolator = new AccelerateInterpolator();

				final PositionalScrollView scrollView = this;
				// Stored so a new touch down can cancel it.
				scrollTimer = new CountDownTimer(250, 10) {
					@Override
					public void onTick(long millisUntilFinished) {
						// smoothen the scroll effect for snapping to the index
						final float dTT = millisUntilFinished / 250f; // remaining fraction, 1 to 0
						final float interpol = interpolator.getInterpolation(dTT);
						String.format("ontick=%d, dTT=%f, interpol=%f", millisUntilFinished, dTT, interpol);

						// At dTT 1 this gives the start position and at 0 the target.
						// AccelerateInterpolator squares dTT, so with a start at 0, distance 600
						// and targetX 600, dTT 0.5 scrolls to 600 - 150 = 450; the motion is
						// fastest at the start.
						int scrollTarget = targetX - (int) (interpol * distance);
						scrollView.scrollTo(scrollTarget, 0);
					}

					@Override
					public void onFinish() {
						if (scrollView.isEnabled()) {
							scrollView.scrollTo(targetX, 0);

							// send the listener messages after animation ends
							if (callback != null) {
								callback.run();
							}
						}
					}
				};
				scrollTimer.start();
			}
		}
	}

	/**
	 * When the removal animation starts, it reports the closed frame's index and nudges the scroll
	 * by one pixel. onScrollChanged, with selectedChildIndex reset to -1, then picks the frame now
	 * under the target.
	 */
	private final class ChildSwipeListener implements ObservableAnimator.Listener {
		private int childIndex;

		ChildSwipeListener(final int childIndex) {
			this.childIndex = childIndex;
		}


		@Override
		public void onCancel(final ObservableAnimator animator) {
		}

		@Override
		public void onEnd(final ObservableAnimator animator) {
		}

		@Override
		public void onRepeat(final ObservableAnimator animator) {
		}

		@Override
		public void onStart(final ObservableAnimator animator) {
			onIndexSelected(childIndex);
			scrollBy(1, 0);
		}
	}

	/**
	 * Called from a frame's close button with that frame's bitmap. The entry is read before
	 * removal so its indices can drive the renumbering, and each later frame moves down by one.
	 * For example, with positions 1, 2 and 3, closing 2 turns 3 into 2 with frame index 1. The
	 * view itself goes to WindowListAnimator with the old frame index.
	 */
	static void closeScreenshot(final PositionalScrollView scrollView, final Bitmap bitmap) {
		final ChildEntry childEntry = scrollView.screenshots.get(bitmap);

		// Makes the next scroll change treat whichever frame is under the target as new.
		scrollView.selectedChildIndex = -1;

		// removing from map
		scrollView.screenshots.remove(bitmap);
		// reindex all windows after this child
		Set<Bitmap> allScreenshots = scrollView.screenshots.keySet();
		for (Bitmap b : allScreenshots) {
			ChildEntry entry = scrollView.screenshots.get(b);
			if (entry.position > childEntry.position) {
				entry.position -= 1;
				entry.childIndex -= 1;
			}
		}

		new WindowListAnimator(scrollView).animateRemoval(childEntry.view, scrollView.new ChildSwipeListener(childEntry.childIndex));
	}

	/**
	 * Each non-null value is a window stack position that also picks the container slot, p going
	 * in at p plus one, so values must arrive ascending from 0 without gaps for addView to accept
	 * them. Padding views go before the first value and after the last, whether those values are
	 * null or not.
	 */
	public final void loadScreenshots(final List<Integer> loopIndec) {
		final Activity activity = (Activity) getContext();
		final ScreenMetrics metrics = new ScreenMetrics(activity);
		Point screenSize = metrics.getScreenSize();

		layoutSize = ScreenshotHelper.computeScaledSize(screenSize.x,
				screenSize.y, metrics.isPhoneLayout());

		screenshotSize = new int[2];
		screenshotSize[0] = layoutSize[0];
		screenshotSize[1] = layoutSize[1];

		// account for close button
		final Bitmap closeButton = getCloseButtonBitmap();
		screenshotSize[0] += closeButton.getWidth();
		screenshotSize[1] += closeButton.getHeight();

		// Centres one frame: a 1080 px screen and a 600 px frame give 240 px on each side.
		childPadding = (screenSize.x - screenshotSize[0]) / 2;

		for (int i = 0; i < loopIndec.size(); i++) {
			if (i == 0) {
				View padding = new View(activity);
				container.addView(padding, new LinearLayout.LayoutParams(childPadding, screenshotSize[1]));
			}


			Integer v = loopIndec.get(i);
			if (v != null) {
				addScreenshot(v);
			}

			if (i == loopIndec.size() - 1) {
				View padding = new View(activity);
				container.addView(padding, new LinearLayout.LayoutParams(childPadding + 2, screenshotSize[1]));
			}
		}

		// Posted so the initial jump runs on a later turn of the UI thread rather than during this
		// call; it forces the scroll and then nudges it.
		container.post(new ScrollToInitialRunnable(this));
	}

	public final void showCurrentScreen() {
		// -1 appends a placeholder frame before the trailing padding; ScrollToLastRunnable then
		// animates to the end and opens a new window.
		addScreenshot(-1);
		post(new ScrollToLastRunnable(this));
	}

	/**
	 * Builds one frame: a FrameLayout with the screenshot centred and a close button at the top
	 * right. position -1 means the current screen; its frame goes just before the trailing padding
	 * view and always gets the drawn placeholder, since no stream is read.
	 */
	private void addScreenshot(final Integer position) {
		InputStream in = null;

		final Context context = getContext();

		final FrameLayout screenshotBounds = new FrameLayout(context);

		int index = position;
		if (position == -1) {
			// Example: leading pad, three frames and trailing pad make 5 children, so index 3 puts
			// the frame at slot 4 with frame index 3.
			index = container.getChildCount() - 2;
		} else {
			final MultiWindowStack model = MultiWindowStack.getInstance();
			in = model.getScreenshot(position);
		}

		// screenshot and dismiss button
		final DimmableImageView screenshot = new DimmableImageView(context);
		screenshot.setTag("screenshot");
		screenshot.setScaleType(ImageView.ScaleType.FIT_START);

		Bitmap bitmap;
		// No stream means a placeholder: the action bar colour with the banner drawn centred.
		if (in == null) {
			bitmap = Bitmap.createBitmap(layoutSize[0],
					layoutSize[1], Bitmap.Config.ARGB_4444);
			Resources res = getContext().getResources();
			boolean isChinese = LocaleManager.getInstance().isChineseLocale();
			BitmapDrawable banner = (BitmapDrawable) res
					.getDrawable(isChinese ? R.drawable.skyscanner_banner_chinese_normal
											: R.drawable.skyscanner_banner_normal);
			Bitmap bannerBmp = banner.getBitmap();

			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(res.getColor(R.color.actionbar_color));
			canvas.drawBitmap(bannerBmp, bitmap.getWidth() / 2
					- bannerBmp.getWidth() / 2, bitmap.getHeight() / 2
					- bannerBmp.getHeight() / 2, null);
		} else {
			// The stream is closed whether or not decoding throws; a failing close is ignored.
			try {
				bitmap = BitmapFactoryInstrumentation.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
		}

		screenshot.setImageBitmap(bitmap);
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				layoutSize[0], layoutSize[1]);
		layout.gravity = Gravity.CENTER;
		screenshotBounds.addView(screenshot, layout);
		final ImageViewAnimator animator = new ImageViewAnimator(screenshot);
		animator.start(new AnimationRequest(0f, 0f, 0.8f, 0.8f, 0));

		// close button
		final ImageView dismiss = new ImageView(context);
		final Bitmap closeButton = getCloseButtonBitmap();
		dismiss.setVisibility(INVISIBLE);
		dismiss.setTag("close");
		// Left and bottom padding widen the button's touch area into the frame by edgePadding.
		dismiss.setPadding(edgePadding, 0, 0, edgePadding);
		dismiss.setImageBitmap(closeButton);
		// The bitmap is the map key that closeScreenshot looks up.
		dismiss.setOnClickListener(new CloseButtonListener(this, bitmap));
		layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.TOP | Gravity.RIGHT;
		screenshotBounds.addView(dismiss, layout);

		final PositionalScrollView scrollView = this;
		final Bitmap frameBitmap = bitmap;
		// The entry is read at click time because closing earlier frames lowers childIndex.
		screenshotBounds.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final ChildEntry entry = scrollView.screenshots.get(frameBitmap);
				if (entry != null) {
					scrollView.scrollToChild(entry.childIndex, null);
				}
			}
		});

		// add (to list) and position screenshot at desired index
		layout = new FrameLayout.LayoutParams(screenshotSize[0], screenshotSize[1]);
		// The frame size includes the close button, so the screenshot area is smaller than the
		// frame.
		container.addView(screenshotBounds, index + 1, layout);
		screenshots.put(bitmap, new ChildEntry(index + 1, screenshotBounds, index));
	}

	/**
	 * Decoded once and shared by every frame and by the size computation.
	 */
	private Bitmap getCloseButtonBitmap() {
		if (closeButtonBitmap == null) {
			closeButtonBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.btn_dismiss);
		}
		return closeButtonBitmap;
	}

	/**
	 * Takes a frame index, not a container index; scans the map and returns null when no frame has
	 * it.
	 */
	public final Bitmap getBitmapForIndex(final int childViewIndex) {
		Bitmap bitmap = null;
		Set<Bitmap> bitmaps = screenshots.keySet();

		for (Bitmap b : bitmaps) {
			ChildEntry childEntry = screenshots.get(b);
			if (childEntry.childIndex == childViewIndex) {
				bitmap = b;
				break;
			}
		}
		return bitmap;
	}
}
