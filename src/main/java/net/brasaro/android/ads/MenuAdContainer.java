/*
 * Shows an ad as the action view of a menu item that is always in the action bar. The item is
 * added to the menu on the first attach and reused after that, with its id taken from this
 * instance's hashCode. setAdView attaches and remembers the ad. display swaps in another view,
 * left-aligned in a frame sized from ae.b.a() and b(), without forgetting the ad, so show can put
 * it back.
 */
package net.brasaro.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import unnamed.DisplayUtils;

public final class MenuAdContainer implements AdContainer {
    private final Context context;
    private final Menu menu;
    private MenuItem menuItem;
    private final int groupId;
    private final int itemId;
    private View adView;

    public MenuAdContainer(Menu menu, Context context) {
        this.menu = menu;
        this.groupId = Menu.NONE;
        this.context = context;
        this.itemId = hashCode();
    }

    public AdSize measure(DisplayMetrics metrics) {
        return new AdSize(com.google.ads.ae.b.a(), com.google.ads.ae.b.b());
    }

    public void setAdView(View adView) {
        attachMenuItem(adView);
        this.adView = adView;
    }

    public void display(View adView) {
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(com.google.ads.ae.b.a(), context), DisplayUtils.dpToPx(com.google.ads.ae.b.b(), context), Gravity.LEFT);

        FrameLayout containerView = new FrameLayout(context);
        containerView.addView(adView, adParams);
        attachMenuItem(containerView);
    }

    private void  attachMenuItem(View actionView) {
        if(menuItem == null) {
            menuItem = menu.add(Menu.NONE, itemId, groupId, "")
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Every attach also makes the item visible again, undoing hide.
        menuItem.setActionView(actionView).setVisible(true);
    }

    public void hide() {
        // Before anything is attached there is no item, so hide does nothing.
        if(menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    public void show() {
        attachMenuItem(adView);
    }
}
