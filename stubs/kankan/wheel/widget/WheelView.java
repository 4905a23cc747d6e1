// Stand-in for the android-wheel library (WheelView), which is not served: a small wheel that shows its adapter's current item, without scrolling or drawing of its own.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

import unnamed.ViewSource;

public class WheelView extends FrameLayout {

    private ViewSource viewAdapter;
    private int currentItem;
    private boolean isCyclic;
    private int visibleItems = 5;
    private int centerDrawable;
    private int topShadow;
    private int bottomShadow;
    private int separatorDrawable;
    private View itemView;
    private final List<a> changingListeners = new LinkedList<a>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            a(false);
        }

        @Override
        public void onInvalidated() {
            a(true);
        }
    };

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(ViewSource adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerObserver(dataObserver);
        }
        a(true);
    }

    /** Current item index. */
    public int d() {
        return currentItem;
    }

    /**
     * Moves to the given item and tells the listeners if it changed. Without items nothing happens; an
     * index out of range wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getCount() == 0) {
            return;
        }
        int count = viewAdapter.getCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            currentItem = index;
            a(false);
            for (a listener : changingListeners) {
                listener.a(this);
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
    }

    /** Adds a listener told of each change of the current item. */
    public void a(a listener) {
        changingListeners.add(listener);
    }

    /** Rebuilds the shown item from the adapter; clearCaches drops the view kept for reuse. */
    public void a(boolean clearCaches) {
        View reuse = clearCaches ? null : itemView;
        View view = viewAdapter == null ? null : viewAdapter.getView(currentItem, reuse, this);
        if (view != itemView) {
            if (itemView != null) {
                removeView(itemView);
            }
            itemView = view;
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
    }

    public void setBackgroundDrawable(int resource) {
        setBackgroundResource(resource);
    }

    public void setCenterDrawable(int resource) {
        centerDrawable = resource;
    }

    public void setTopShadow(int resource) {
        topShadow = resource;
    }

    public void setBottomShadow(int resource) {
        bottomShadow = resource;
    }

    public void setSeparatorDrawable(int resource) {
        separatorDrawable = resource;
    }
}
