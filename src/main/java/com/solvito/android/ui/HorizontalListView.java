/*
 * An AdapterView that lays adapter items out in a single row and scrolls them sideways. Only items
 * overlapping the view are attached, and the rest are recycled through a queue. The scroll target,
 * mCurrentX, is set by scrollTo and fling through a Scroller. Each onLayout pass clamps the target
 * to 0..mMaxX and turns its change from mPreviousX into a shift dx. It then drops children pushed
 * off either edge, fills gaps from the adapter and positions what remains. Data changes force a
 * full relayout, held back while a touch is in progress, and the offset can be kept across
 * instance-state saves.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView {
	protected ListAdapter adapter;
	/**
	 * Adapter positions of the first and last attached child, both -1 while nothing has been
	 * added.
	 */
	protected int mLeftViewIndex = -1;
    protected int mRightViewIndex = -1;
    private boolean enabled = true;
    
    /**
     * mCurrentX is the offset wanted for the next layout and mPreviousX the offset children were
     * last laid out at; their difference is the shift applied in onLayout.
     */
    protected int mCurrentX;
    private int mPreviousX;
    protected Scroller mScroller;
    private GestureDetector gestureDetector;
    /**
     * Largest allowed offset; it stays unbounded until the last adapter item is added and
     * addRightView can compute it.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Left position of the first attached child, before overscrollDistance is added in
     * positionChildren.
     */
    protected int mDisplayOffset = 0;
    /**
     * touchActive marks a touch in progress; layoutPending records a data change that arrived
     * during it, so that the full layout runs on ACTION_UP instead.
     */
    boolean touchActive = false;
    boolean scaling = false;
    /**
     * Removed views wait here and are handed to the adapter as convertView; poll gives null when
     * the queue is empty, so the adapter then builds a fresh view.
     */
    protected Queue<View> mRemovedViewQueue = new LinkedList<View>();
    AdapterView.OnItemSelectedListener onItemSelectedListener;
    AdapterView.OnItemClickListener onItemClickListener;
    private ScaleGestureDetector scaleDetector;
    boolean layoutPending = false;
    /**
     * Set by scheduleFullLayout and cleared by the next onLayout, which then rebuilds every child.
     */
    private boolean needsFullLayout = false;
    protected int overscrollDistance = 0;
    /**
     * When false, onSaveInstanceState adds nothing, and the offset is not carried across a
     * restore.
     */
    private boolean restorePosition = true;
    
    /** 
     * Defines a trivial callback that is called when the start and end indexes of the visible cells changes
     * as a result of either the scroll offset or scale changing. 
     */
    public interface OnVisibleRangeChangedListener {
		public void onVisibleRangeChanged(int startPosition, int endPosition);
	}
    
    private OnVisibleRangeChangedListener rangeListener;
    
    private DataSetObserver mDataObserver = new HorizontalListViewDataObserver(this);
	private GestureDetector.OnGestureListener gestureListener = new HorizontalListViewGestureListener(this);
	
    @Override
    public Adapter getAdapter() {
    	return adapter;
    }
    
    @Override
    public void setAdapter(Adapter adapter) {    	
    	// Only ListAdapter instances are accepted; any other Adapter fails the cast with
    	// ClassCastException.
    	setAdapter((ListAdapter)adapter);
    }
    
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
        mScroller = new Scroller(getContext());
    }
    
    /**
     * Returns the list to offset 0 with no attached range and no known end; the gesture detector
     * is rebuilt around the same listener.
     */
    protected synchronized void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = -1;
        mDisplayOffset = 0;
        mPreviousX = mCurrentX = 0;
        mMaxX = Integer.MAX_VALUE;        
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }
    
    /**
     * Sets the distance by which the list can be scrolled beyond its ends.
     * The same overscroll value is used on both the start and the end of the list.
     * @param overscrollDistance The distance to overscroll by.
     */
    public void setOverscrollDistance(int overscrollDistance) {
    	// The value is read by positionChildren and addRightView on later layout passes.
    	this.overscrollDistance = overscrollDistance;
    	
    	invalidate();
    }
    
    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
    	onItemSelectedListener = listener;
    }
    
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    	onItemClickListener = listener;
    }
    
    public void setOnVisibleRangeChangedListener(OnVisibleRangeChangedListener listener) {
    	rangeListener = listener;
    }
    
    public void setScalingStarted() { 
    	scaling = true;
    }
    
    public void setScalingStopped() { 
    	scaling = false; 
    }
    
    private void scheduleFullLayout() {
    	synchronized (this) {
    		// The flag is set under this view's lock because onLayout, which clears it, is
    		// synchronized; invalidate and requestLayout then schedule that pass.
    		needsFullLayout = true;
    	}
    	
    	invalidate();
    	requestLayout();
	}
    
    /** A scroll gesture has begun: data changes now wait until the finger lifts. */
    void beginScroll() {
        touchActive = true;
    }

    /** A data change outside a touch: lay the list out again from scratch. */
    void restoreConfigAndReset() {
        scheduleFullLayout();
    }

    /** A data change during a touch: the full layout runs when the finger lifts. */
    void resetDuringTouch() {
        layoutPending = true;
    }

    public final ListAdapter getListAdapter() { 
    	return adapter; 
    }    
    
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes trigger relayouts; a null adapter just empties the list.
        if(this.adapter != null){
            this.adapter.unregisterDataSetObserver(mDataObserver);
        }
        this.adapter = adapter;
        if(this.adapter != null){
            this.adapter.registerDataSetObserver(mDataObserver);
        }
        refresh();
    }
    
    @Override
    public View getSelectedView() {
    	return null;
    }
    
    @Override
    public void setSelection(int position) {
    }
    
    /**
     * Drops every child and the scroll position, then asks for a layout that refills from item 0.
     */
    private synchronized void refresh() {
        reset();
        removeAllViewsInLayout();
        requestLayout();
    }
    
    private void addAndMeasureChild(final View child, int viewPos) {
    	ViewGroup.LayoutParams params = child.getLayoutParams();

    	if(params == null) {
    		// Items without params get wrap-content width and full height.
    		params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    	}
        
        // A viewPos of -1 appends the child on the right, and 0 inserts it on the left.
        addViewInLayout(child, viewPos, params, true);
        int itemWidth = child.getLayoutParams().width;
        // A fixed width is measured exactly, and a wrap or match width is left to the item, as
        // the list scrolls without limit. Height is capped at this view's height.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, itemWidth), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
        
        if (adapter == null) return;
               
        if(changed || needsFullLayout){
        	// A size change or pending data change rebuilds from scratch. reset zeroes mPreviousX,
        	// so restoring mCurrentX makes dx the negative of the old offset, and the fill below
        	// scrolls from item 0 up to it. With a 300 px view, 200 px items and an old offset of
        	// 500, items 0 and 1 are added and recycled at once, and items 2 and 3 end up at -100
        	// and 100.
        	int cachedX = mPreviousX;
        	
        	reset();
            removeAllViewsInLayout();
            
            // Keep drawing at the previous X after the reset.
            mCurrentX = cachedX;
            
            needsFullLayout = false;
        }
        
        // While a fling or scrollTo animation runs, the Scroller supplies the next offset.
        if (mScroller.computeScrollOffset()) {
            int scrollx = mScroller.getCurrX();
            mCurrentX = scrollx;
        }
        
        // The offset is clamped to 0..mMaxX, and reaching either end stops the animation so the
        // posted relayouts below come to an end.
        if (mCurrentX <= 0) {
        	mCurrentX = 0;
        	mScroller.forceFinished(true);
        }
        if (mCurrentX >= mMaxX) {
        	mCurrentX = mMaxX;
        	mScroller.forceFinished(true);
        }
        
        // Figure out how much to shift in this pass
        int dx = mPreviousX - mCurrentX;
        
        // Kept to detect a changed range after this pass; the oldLeftIndex check skips the first
        // fill, when no range existed yet.
        int oldLeftIndex = mLeftViewIndex;
        int oldRightIndex = mRightViewIndex;
        
        removeNonVisibleItems(dx);
        
        if ((oldLeftIndex != -1) && (rangeListener != null) 
        	&& ((mLeftViewIndex != oldLeftIndex) || (mRightViewIndex != oldRightIndex))) {
        	rangeListener.onVisibleRangeChanged(mLeftViewIndex, mRightViewIndex);
        }
        
        mPreviousX = mCurrentX;
        
        // Each unfinished animation step posts another layout request, so the Scroller advances
        // once per pass until it stops.
        if (!mScroller.isFinished()) {
        	final HorizontalListView outer = this;
            post(new Runnable() {
				@Override
				public void run() {
					outer.requestLayout();
				}
            });
        }
    }
    
    /**
     * Applies the shift in four steps. First it recycles children whose right edge would end at or
     * left of 0, then those whose left edge would reach the view's width. Next it appends and
     * prepends items to cover the gaps, and finally it places all children shifted by dx. Removing
     * on the left adds the child's width to mDisplayOffset, so the remaining children keep their
     * places.
     */
    protected void removeNonVisibleItems(int dx) {
    	View child = getChildAt(0);
    	while(child != null && child.getRight() + dx <= 0) {
    		mDisplayOffset += child.getMeasuredWidth();
    		mRemovedViewQueue.offer(child);
    		removeViewInLayout(child);
    		mLeftViewIndex ++;
    		String message = "removeNonVisibleItems - removed view, incremented mLeftViewIndex to " + mLeftViewIndex;
    		child = getChildAt(0);        		
    	}
    	
    	child = getChildAt(getChildCount()-1);
    	while(child != null && child.getLeft() + dx >= getWidth()) {
    		mRemovedViewQueue.offer(child);
    		removeViewInLayout(child);
    		mRightViewIndex--;
    		String message = "removeNonVisibleItems - removed view, decremented mRightViewIndex to " + mRightViewIndex;
    		child = getChildAt(getChildCount()-1);
    	}
    	
    	child = getChildAt(getChildCount() - 1);
    	fillRight(child != null ? child.getRight() : 0, dx);
    	
    	child = getChildAt(0);
    	fillLeft(child != null ? child.getLeft() : 0, dx);

    	positionChildren(dx);
    	
    	// The range is reported after every pass once both indices are set, whether or not it
    	// changed.
    	if ((mLeftViewIndex != -1) && (mRightViewIndex != -1) && (rangeListener != null)) {
    		rangeListener.onVisibleRangeChanged(mLeftViewIndex, mRightViewIndex);
    	}
    }
    
    /**
     * Appends the next adapter item and returns its measured width. For the last item, mMaxX
     * becomes the offset that puts its right edge, plus overscrollDistance, at the view's right
     * edge. With mPreviousX 0, rightEdge 400, a 200 px item, no overscroll and a 300 px view,
     * mMaxX is 300.
     */
    protected final int addRightView(int rightEdge) {
    	mRightViewIndex ++;
    	
    	if (mLeftViewIndex == -1) mLeftViewIndex = 0;
    	
        View newView = adapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
        addAndMeasureChild(newView, -1);
        
        int childWidth = newView.getMeasuredWidth();
        if(mRightViewIndex == adapter.getCount()-1) {
        	mMaxX = mPreviousX + rightEdge + childWidth + overscrollDistance - getWidth();
        }
        
        // Content narrower than the view yields a negative value, clamped so the list cannot
        // scroll at all.
        if (mMaxX < 0) mMaxX = 0;
        
        return childWidth;
    }
        
    private void fillRight(int rightEdge, int dx) {
    	// Appends items while the shifted right edge is inside the view and items remain. A new
    	// item whose shifted right edge plus overscroll is still at or left of 0 is recycled at
    	// once and counted into mDisplayOffset. This matters when dx is a large jump, such as in a
    	// full relayout.
    	while(rightEdge + dx < getWidth() && mRightViewIndex < adapter.getCount()-1) {
    		rightEdge += addRightView(rightEdge);
    		if ((rightEdge + dx + overscrollDistance <= 0)) {
    			View child = getChildAt(getChildCount() - 1);
    			mDisplayOffset += child.getMeasuredWidth();
    			mRemovedViewQueue.offer(child);
    			removeViewInLayout(child);
    			mLeftViewIndex++;
    		}
    	}
    }
    
    private void fillLeft(int leftEdge, int dx) {
    	// Prepends items while a gap remains on the left and earlier items exist. mDisplayOffset
    	// moves left by each width, so positionChildren places the new first child in front of the
    	// old one.
    	while(leftEdge + dx > 0 && mLeftViewIndex>0) {
    		mLeftViewIndex --;
            View newView = adapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(newView, 0);
            int childWidth = newView.getMeasuredWidth();
            leftEdge -= childWidth;
            mDisplayOffset -= childWidth;
    	}
    }
    
    protected final void positionChildren(int dx) {
    	int childCount = getChildCount();
        if (childCount > 0) {
        	// dx is folded into mDisplayOffset here, once per pass, and children are then laid out
        	// edge to edge from it, each at its measured size with top 0.
        	mDisplayOffset += dx;
        	int leftOffset = mDisplayOffset + overscrollDistance;
            for (int i=0;i<childCount;i++){
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(leftOffset, 0, leftOffset + childWidth, child.getMeasuredHeight());
                leftOffset += childWidth;
            }
        }
    }
    
    /** 
     * Measures the width of the first 'count' items in the control.  The view cache is used to retrieve
     * existing view objects to perform the measurement, and items are requested sequentially, starting from the
     * start of the list.
     * @param count The number of items to measure.  This method does no range checks, so the specified value MUST
     * be within the range of the number of items in the list.
     * @return The total width of 'count' items in pixels.
     */
    public final int measureItemsWidth(int count) {
    	int totalWidth = 0;
    	
    	for (int i = 0; i < count; ++i) {
    		View child = adapter.getView(i, mRemovedViewQueue.poll(), this);
    		child.measure(MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    		totalWidth += child.getMeasuredWidth();
    		
    		// Each view goes back into the recycle queue after measuring, so later fills can reuse
    		// it.
    		mRemovedViewQueue.offer(child);
    	}
    	
    	return totalWidth;
    }
    
    public final synchronized void scrollTo(int x) {
    	// Animates from the current offset to x; onLayout reads the Scroller on each pass and
    	// clamps the result.
    	mScroller.startScroll(mCurrentX, 0, x-mCurrentX, 0);
    	requestLayout();
    }
    
    public final int getCurrentX() { 
    	// Returns the offset of the last completed layout, not a pending target.
    	return mPreviousX; 
    }
    
    public final int getOverscrollDistance() { 
    	return overscrollDistance; 
    }
    
    /**
     * Sets the OnScaleGestureListener to receive scale gesture events.
     * @param listener the OnScaleGestureListener that will receive callbacks when scaling events are detected.
     */
    public void setOnScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
    	scaleDetector = new ScaleGestureDetector(getContext(), listener);    	
    }
    
    protected final boolean fling(float velocityX) {    	    	
    	synchronized (this) {
    		// The velocity is negated, so a positive velocity lowers the offset; the Scroller
    		// keeps the result within 0..mMaxX.
    		mScroller.fling(mCurrentX, 0, (int)-velocityX, 0, 0, mMaxX, 0, 0);
    	}
    	
    	requestLayout();
    	
    	return true;
    }
    
    protected final boolean stopFling() {
    	mScroller.forceFinished(true);
    	
    	return true;
    }
    
    public void setRestorePositionOnConfigurationChange(boolean restorePosition) {
    	this.restorePosition  = restorePosition;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	boolean result = false;
    	    	
    	// On finger lift, any data change deferred during the touch now triggers its full layout.
    	if(event.getAction() == MotionEvent.ACTION_UP) {
    		touchActive = false;
    		
    		if (layoutPending) {
    			layoutPending = false;
    			scheduleFullLayout();
    		}
    	}
    	
    	// Two-pointer events go to the scale detector first; while a scale is in progress the
    	// gesture detector does not see them, so a pinch does not also scroll.
    	if ((scaleDetector != null) && (event.getPointerCount() == 2)) {
    		scaleDetector.onTouchEvent(event);
    		
    		result = scaleDetector.isInProgress();
    	}
    	
    	if (!result) {
			result = gestureDetector.onTouchEvent(event);    	    				
    	}
    	
    	return result;
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {    	
		Parcelable retState = super.onSaveInstanceState();
    	
    	// The offset saved is mPreviousX, the last laid-out position.
    	if (restorePosition) {
    		retState = new SavedState(retState);
    		((SavedState)retState).currentX = mPreviousX;
    	}
    	
		return retState;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable p) {
    	// State saved with restorePosition off is not a SavedState and goes straight to the
    	// parent.
    	if (!(p instanceof SavedState)) {
    		super.onRestoreInstanceState(p);
    	} else {
        	SavedState ss = (SavedState)p;
        	super.onRestoreInstanceState(ss.getSuperState());
        	// The restored offset becomes mPreviousX, and requestLayout lets the next pass lay the
        	// children out from it.
        	mPreviousX = ss.currentX;
        	requestLayout();
    	}
    }
    
    public static class SavedState extends BaseSavedState {
    	/**
    	 * Scroll offset in pixels.
    	 */
    	int currentX;
    	
    	SavedState(Parcelable superState) {
    		super(superState);
    	}
    	
    	SavedState(Parcel parcel) {
    		super(parcel);
    		
    		currentX = parcel.readInt();
    	}
    	
    	@Override
    	public void writeToParcel(Parcel out, int flags) {
    		// The offset follows the parent's state and is read back in the same order by the
    		// Parcel constructor.
    		super.writeToParcel(out, flags);
    		
    		out.writeInt(currentX);
    	}
    	
    	/**
    	 * Android looks up this static CREATOR field to rebuild the state from a Parcel.
    	 */
    	public static final Parcelable.Creator CREATOR = new HorizontalListViewSavedStateCreator();
    }
}
