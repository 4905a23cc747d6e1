/*
 * Provides a bar view with left, center and right item containers and a resizable title, filled
 * from an inflated layout. When a home activity class has been registered through setHomeClass
 * before construction, the constructor adds a home button to the left container. Tapping that
 * button starts the class with FLAG_ACTIVITY_CLEAR_TOP. Items are placed inside a container by an
 * Integer priority kept in each child view's tag.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ActionBar extends RelativeLayout {

    public static enum Orientation {
        LEFT, CENTER, RIGHT
    }

    private LinearLayout leftContainer;
    private LinearLayout centerContainer;
    private LinearLayout rightContainer;

    private AutoResizeTextView titleView;
    /**
     * Static, so one home class applies to every ActionBar; it only takes effect for bars
     * constructed after it is set.
     */
    static Class homeClass;

    private ActionItem homeItem;
    private static boolean showHomeButton = true;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(UiResources.LayoutIds.actionbar, this, true);

        this.leftContainer = (LinearLayout) findViewById(UiResources.ViewIds.actionbar_left_container);
        this.centerContainer = (LinearLayout) findViewById(UiResources.ViewIds.actionbar_center_container);
        this.rightContainer = (LinearLayout) findViewById(UiResources.ViewIds.actionbar_right_container);

        this.titleView = (AutoResizeTextView) findViewById(UiResources.ViewIds.actionbar_title);

        setBackgroundDrawable(getResources().getDrawable(UiResources.DrawableIds.actionbar_background));

        // handle home action
        if (showHomeButton && homeClass != null && homeItem == null) {
            final Context c = getContext();
            homeItem = new BaseActionItem(c, UiResources.DrawableIds.actionbar_home_icon) {
                @Override
                public void performAction() {
                    Intent intent = new Intent(c, ActionBar.homeClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    c.startActivity(intent);
                }
            };

            // The orientation is fixed at LEFT here, so the home item lands in the left container
            // with the left-side background.
            Orientation orientation = Orientation.LEFT;
            ActionItem item = homeItem;
            Drawable background = null;
            switch (orientation) {
                case LEFT:
                    addItemToContainer(item, leftContainer);
                    background = getResources().getDrawable(UiResources.DrawableIds.actionbar_action_left_background);
                    break;
                case CENTER:
                    addItemToContainer(item, centerContainer);
                    background = getResources().getDrawable(UiResources.DrawableIds.actionbar_action_center_background);
                    break;
                case RIGHT:
                    addItemToContainer(item, rightContainer);
                    background = getResources().getDrawable(UiResources.DrawableIds.actionbar_action_right_background);
                    break;
            }

            // getView returns the same cached button that was just added, so the background is
            // applied to the view inside the container.
            if (background != null && item.isVisible()) {
                View actionItemView = item.getView();
                actionItemView.setBackgroundDrawable(background);
            }
        }
    }

    public static void setHomeClass(Class h) {
        ActionBar.homeClass = h;
    }

    /**
     * Sets the background of the whole container for that side, not of any single item.
     */
    public void setContainerBackground(int resid, Orientation orientation) {
        switch (orientation) {
            case LEFT:
                leftContainer.setBackgroundResource(resid);
                break;
            case CENTER:
                centerContainer.setBackgroundResource(resid);
                break;
            case RIGHT:
                rightContainer.setBackgroundResource(resid);
                break;
        }
    }

    public void setCenterGravity(int gravity) {
        this.centerContainer.setGravity(gravity);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void setTitleTextColour(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleTextSize(int size) {
        titleView.setTextSize(size);
    }

    /**
     * Places the image to the left of the title text; a resid of 0 removes it.
     */
    public void setTitleImage(int resid) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
    }

    /**
     * Inserts the item before the first child whose tag is a positive Integer, treating untagged
     * children as 0. Example: child tags [0, null, 5] give index 2, so the new item follows the
     * plain items and precedes the prioritised one. A tag that is not an Integer throws
     * ClassCastException.
     */
    private static void addItemToContainer(ActionItem item, LinearLayout container) {
        int defaultPos = container.getChildCount();
        int insertAtIndex = defaultPos;

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Integer priority = (Integer) child.getTag();
            if (priority == null)
                priority = 0;
            if (priority > 0) {
                insertAtIndex = i;
                break;
            }
        }

        View itemView = item.getView();
        int priority = 0;
        // Marks the new view as priority 0 so that later inserts place themselves after it.
        itemView.setTag(priority);
        container.addView(itemView, insertAtIndex);
    }

    /**
     * An action item drawn as an ImageButton with the given icon; subclasses only supply
     * performAction.
     */
    public static abstract class BaseActionItem implements ActionItem {
        private int iconRes;
        private Context context;
        private ImageButton button;
        private boolean visible = true;

        public BaseActionItem(Context context, int iconRes) {
            this.iconRes = iconRes;
            this.context = context;
        }

        @Override
        public final View getView() {
            // The button is built once on first request and reused, which keeps its click listener
            // bound to this item.
            if (button == null) {
                button = new ImageButton(context);
                button.setImageResource(iconRes);
                button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                final BaseActionItem item = this;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.performAction();
                    }
                });
            }
            return button;
        }

        @Override
        public final boolean isVisible() {
            return visible;
        }
    }

    public static interface ActionItem {
        public View getView();

        public boolean isVisible();

        public abstract void performAction();
    }

}
