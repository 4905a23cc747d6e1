/*
 * Turns gesture callbacks into HorizontalListView actions: a down stops any fling, and a fling
 * passes on its horizontal velocity. A scroll adds its horizontal distance to the list's current
 * offset and asks for layout. A confirmed tap reports the tapped child to the click and selection
 * listeners.
 */
package com.solvito.android.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalListViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    private HorizontalListView list;
    
    HorizontalListViewGestureListener(HorizontalListView list) {
        this.list = list;
    }
    
    @Override
    public final boolean onDown(MotionEvent e) {
        return list.stopFling();
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return list.fling(vx);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The start of the scroll and the offset change happen together under the list's lock; the
        // layout request is made after the lock is released.
        synchronized (list) {
            list.beginScroll();
            list.mCurrentX += (int) distanceX;
        }

        list.requestLayout();

        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        /*
         * Cycle through each child and see if the coordinates denote a tap on
         * that child, if so, notify the click and selection listeners
         */
        Rect rect = new Rect();
        View child = null;
        int childLeft, childRight, childTop, childBottom = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            child = list.getChildAt(i);

            childLeft = child.getLeft();
            childRight = child.getRight();
            childTop = child.getTop();
            childBottom = child.getBottom();

            rect.set(childLeft, childTop, childRight, childBottom);
            if (rect.contains((int) e.getX(), (int) e.getY())) {

                if (list.onItemClickListener != null) {
                    // A child at index i shows adapter item mLeftViewIndex + i; for example the
                    // third child (i = 2) with mLeftViewIndex 5 reports position 7.
                    list.onItemClickListener.onItemClick(list, child, list.mLeftViewIndex + i, list.adapter.getItemId(list.mLeftViewIndex + i));
                }

                if (list.onItemSelectedListener != null) {
                    list.onItemSelectedListener.onItemSelected(list, child, list.mLeftViewIndex + i, list.adapter.getItemId(list.mLeftViewIndex + i));
                }

                break;
            }

        }
        
        // Returns true even when the tap hits no child.
        return true;
    }
}
