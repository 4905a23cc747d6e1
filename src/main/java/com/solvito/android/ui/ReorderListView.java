/*
 * A ListView whose rows can be dragged. A long press copies the pressed row into a bitmap shown in
 * its own floating window. Moves then carry that window under the finger, report each change of
 * hovered row and scroll the list near its top or bottom third, and release reports the final
 * position. onInterceptTouchEvent records finger offsets at touch down and builds the gesture
 * detectors lazily. onTouchEvent takes over all events while the window exists and a listener is
 * set, and removeDragView tears the window down.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class ReorderListView extends ListView {
    
    /**
     * Reorder modes, read from layout attribute index 4, with MODE_NONE as the default.
     * MODE_DELETE enables fling-to-remove once a RemoveListener is set; the two side modes fade
     * the dragged image toward their edge.
     */
    final static int MODE_NONE = -1;
    final static int MODE_DELETE = 0x0;
    final static int MODE_DELETE_RIGHT = 0x1;
    final static int MODE_DELETE_LEFT = 0x2;
    
    ImageView dragView;
    Bitmap dragBitmap;
    
    private int reorderMode = MODE_NONE;
    
    private GestureDetector longPressGestureDetector;
    private GestureDetector removeGestureDetector;
    
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    
    private int touchSlop;
    /**
     * Screen Y minus list Y at the last recorded touch down; adding it turns a list-relative Y
     * into the window Y of the floating image.
     */
    int windowYOffset;
    
    private DropListener dropListener;
    private RemoveListener removeListener;
    DragListener dragListener;
    
    int dragPosition;
    int originalPosition;
    View dragItemView;
    /**
     * Distance from the pressed row's top to the finger at touch down, so the image keeps the same
     * grip point while it moves.
     */
    int dragOffsetY;
    int touchY;
    /**
     * Comes from layout attribute index 0, then is replaced by the pressed row's height at each
     * long press; used to probe past a divider when picking the row to scroll.
     */
    int dragItemHeight = -1;
    
    /**
     * Taken at long press: above one third of the height scrolls up, below two thirds scrolls
     * down; with a height of 900 these are 300 and 600.
     */
    int lowerScrollBound;
    int upperScrollBound;
    int listHeight;
    int dragBackgroundColor = 0;
    
    /**
     * Scratch rectangle shared by hit testing, the fling check and the release check, so its
     * contents last only until the next of these runs.
     */
    Rect dragHitRect = new Rect();
    
    /**
     * Only checked before the long-press detector is first built; once built, the detector keeps
     * handling long presses whatever this flag later becomes.
     */
    private boolean reorderingEnabled = true;

    public ReorderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, UiResources.StyleIds.ReorderListView, 0, 0);
            
            dragItemHeight = typedArray.getDimensionPixelSize(0, 0);
            dragBackgroundColor = typedArray.getColor(3, 0);
            reorderMode = typedArray.getInt(4, MODE_NONE);
            
            typedArray.recycle();
        }
    }
    
    public ReorderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public final void addHeaderView(View v, Object data, boolean selectable) {
        throw new RuntimeException("Headers are not supported with ReorderListView");
    }

    @Override
    public final void addHeaderView(View v) {
        throw new RuntimeException("Headers are not supported with ReorderListView");
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (longPressGestureDetector == null && reorderingEnabled) {
            longPressGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public final void onLongPress(MotionEvent ev) {
                    removeDragView();
                    
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    int itemNumber;
    
                    // The finger position picks the dragged row; -1 means the press hit no row,
                    // and nothing is dragged.
                    itemNumber = getPositionAtPoint(x, y);
                    
                    if (itemNumber != -1) {
                        View item = getChildAt(itemNumber - getFirstVisiblePosition());
                        
                        dragItemHeight = item.getHeight();
                        dragItemView = item;
                        dragItemView.setDrawingCacheEnabled(true);
    
                        Bitmap b = Bitmap.createBitmap(item.getDrawingCache());
    
                        Rect frame = new Rect();
                        getGlobalVisibleRect(frame, null);
    
                        removeDragView();
                        
                        ImageView v = new ImageView(getContext());
                        v.setBackgroundColor(dragBackgroundColor);
                        v.setImageBitmap(b);
    
                        dragBitmap = b;
                        
                        final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                        
                        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                        windowParams.x = frame.left;
                        // Puts the image's top where the row's top is on screen. A down at list Y
                        // 150 on a row whose top is 120 gives dragOffsetY 30, and raw Y 400 gives
                        // windowYOffset 250, so the window Y is 150 - 30 + 250 = 370.
                        windowParams.y = touchY - dragOffsetY + windowYOffset;
    
                        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        // Not focusable and not touchable, so the touch stream keeps going to the
                        // list while the image floats above it.
                        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        windowParams.format = PixelFormat.TRANSLUCENT;
                        windowParams.windowAnimations = 0;
                        
                        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.addView(v, windowParams);
                        
                        layoutParams = windowParams;
                        dragView = v;
                        dragPosition = itemNumber;
                        originalPosition = dragPosition;
                        
                        listHeight = getHeight();
                        upperScrollBound = listHeight / 3;
                        lowerScrollBound = listHeight * 2 / 3;
                        
                        Rect hitRect = dragHitRect;
                        hitRect.left = item.getLeft();
                        hitRect.right = item.getRight();
                        hitRect.top = item.getTop();
                        hitRect.bottom = item.getBottom();
                        
                        if (dragListener != null)
                            dragListener.onDragStart(itemNumber);
                    }
                    super.onLongPress(ev);
                }
            });
        }
        
        if (longPressGestureDetector != null)
            longPressGestureDetector.onTouchEvent(ev);
        
        if (removeListener != null && reorderMode == MODE_DELETE && removeGestureDetector == null) {
            removeGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    boolean handled = false;
                    
                    if (dragView != null) {
                        // Only a rightward fling faster than 1000 pixels per second counts, and
                        // only when it ends past two thirds of the image width; with a 600-pixel
                        // image, that means past X 400.
                        if (velocityX > 1000) {
                            Rect hitRect = dragHitRect;
                            dragView.getDrawingRect(hitRect);
                            
                            if (e2.getX() > hitRect.right * 2 / 3)
                                removeDragView();
                        }
                        
                        handled = true;
                    }
                    
                    return handled;
                }
            });
        }
        
        // Offsets are recorded only when a listener is set and no drag is showing. touchY updates
        // for any touch down, while both offsets update only for rows implementing Reorderable.
        if ((dragListener != null || dropListener != null) && dragView == null) {
            int action = ev.getAction(); 
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    touchY = (int) ev.getY();
                    
                    int itemNumber = pointToPosition(x, y);
                    
                    if (itemNumber != -1) {
                        View item = getChildAt(itemNumber - getFirstVisiblePosition());
                        if (item instanceof Reorderable) {
                            windowYOffset = ((int) ev.getRawY()) - y;
                            
                            dragOffsetY = y - item.getTop();
                        }
                    }
                    
                    break;
            }
        }
        
        return super.onInterceptTouchEvent(ev);
    }
    
    final int getPositionAtPoint(int x, int y) {
        int itemNumber = -1;
        Rect hitRect = dragHitRect;
        
        // Searches from the last child back and returns the first child whose hit rectangle holds
        // the point, as a list position; returns -1 when none does.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).getHitRect(hitRect);
            
            if (hitRect.contains(x, y)) {
                itemNumber = i + getFirstVisiblePosition();
                
                break;
            }
        }
        
        return itemNumber;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        
        if (longPressGestureDetector != null)
            longPressGestureDetector.onTouchEvent(ev);
        // Both detectors see every event here too, so a long press or fling is still detected
        // after the list has taken over the gesture.
        if (removeGestureDetector != null)
            removeGestureDetector.onTouchEvent(ev);
        
        // Without a listener or without a drag, the event goes to normal list handling. With both,
        // the drag code consumes every event, and the list does not scroll by touch.
        if (!((dragListener != null || dropListener != null) && dragView != null)) {
            handled = super.onTouchEvent(ev);

            // A window shown without listeners is still released when the gesture ends.
            int endAction = ev.getAction();
            if (dragView != null && (endAction == MotionEvent.ACTION_UP || endAction == MotionEvent.ACTION_CANCEL))
                removeDragView();
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Rect r = dragHitRect;
                    // In the image's own coordinates; with an 800-pixel image, MODE_DELETE_RIGHT
                    // matches releases past X 600 and MODE_DELETE_LEFT matches releases before X
                    // 200.
                    dragView.getDrawingRect(r);
                    
                    if (reorderMode == MODE_DELETE_RIGHT && ev.getX() > r.left + r.width() * 3 / 4) {
                        if (removeListener != null) {
                        }
                    } else if (reorderMode == MODE_DELETE_LEFT && ev.getX() < (r.left + r.width() / 4)) {
                        if (removeListener != null) {
                        }
                    } else {
                        // onDrop receives the last hovered position, and only when it lies inside
                        // the adapter's range.
                        if (dropListener != null && dragPosition >= 0 && dragPosition < getCount())
                            dropListener.onDrop(dragPosition);
                    }
                    
                    removeDragView();
                    
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    float alpha = 1.0f;
                    
                    int w = dragView.getWidth();
                    // Fades across the outer half: with width 800 in MODE_DELETE_RIGHT, X 600
                    // gives (800 - 600) / 400 = 0.5, and X 800 gives 0.
                    if (reorderMode == MODE_DELETE_RIGHT && x > w / 2)
                        alpha = ((float) (w - x)) / (w / 2);
                    else if (reorderMode == MODE_DELETE_LEFT && x < (w / 2)) {
                        alpha = ((float) x) / (w / 2);
                    }
                    
                    layoutParams.alpha = alpha;
                    
                    layoutParams.y = y - dragOffsetY + windowYOffset;
                    windowManager.updateViewLayout(dragView, layoutParams);
                    
                    int itemNumber = getPositionAtPoint(x, y);
                    
                    if (itemNumber != dragPosition && itemNumber >= 0) {
                        if (dragListener != null)
                            dragListener.onItemMoved(dragPosition, itemNumber);
                        
                        dragPosition = itemNumber;
                    }
                    
                    int scrollDirection = 0;
                    
                    // Scroll step in pixels per move event: with height 900, a Y above 750 (midway
                    // between 600 and 900) steps 16, and 600 to 750 steps 4; below 150 steps -16,
                    // and 150 to 300 steps -4.
                    if (y > lowerScrollBound) {
                        if (y > (lowerScrollBound + listHeight) / 2)
                            scrollDirection = 16;
                        else
                            scrollDirection = 4;
                    } else if (y < upperScrollBound) {
                        if (y < upperScrollBound / 2)
                            scrollDirection = -16;
                        else
                            scrollDirection = -4;
                    }
                    
                    if (scrollDirection != 0) {
                        View item;
                        // Picks the row at the list's middle as an anchor; if the middle falls on
                        // a divider, it probes one row height plus divider lower, then a further
                        // quarter row.
                        int position = pointToPosition(0, listHeight / 2);
                        if (position == -1)
                            position = pointToPosition(0, listHeight / 2 + getDividerHeight() + dragItemHeight);
                        if (position == -1)
                            position = pointToPosition(0, listHeight / 2 + getDividerHeight() + dragItemHeight + (dragItemHeight / 4));
                        
                        item = getChildAt(position - getFirstVisiblePosition());
                        
                        // An anchor of -1 gives a negative child index and a null item, so that
                        // move does not scroll. Otherwise, moving the anchor's top up by the step
                        // scrolls toward later rows, and a negative step scrolls back.
                        if (item != null)
                            setSelectionFromTop(position, item.getTop() - scrollDirection);
                    }
                    
                    break;
            }
            
            handled = true;
        }
        
        return handled;
    }
    
    /**
     * Each part has its own null check, so calls after the first do nothing until a new drag
     * starts.
     */
    final void removeDragView() {
        if (dragView != null) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
        
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }
    
    public interface DropListener {
        void onDrop(int index);
    }
    
    /**
     * onDragStart gets the long-pressed position; onItemMoved gets the old and new hovered
     * positions each time the row under the finger changes.
     */
    public interface DragListener {
        void onDragStart(int index);
        void onItemMoved(int from, int to);
    }
    
    public interface RemoveListener {
    }
    
    /**
     * Marker for rows whose touch-down offsets are recorded; a long press on another row uses the
     * offsets left by an earlier touch down.
     */
    public interface Reorderable {
    }

    public void setEnableReordering(boolean v) {
        reorderingEnabled = v;
    }
    
    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }
    
    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }
    
    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }
}
