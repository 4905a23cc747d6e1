package net.brasaro.android.ui.dialog;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.brasaro.android.R;

/**
 * The action-bar item that opens a dialog (for example "clear" on the saved-search lists), as
 * added by MenuItemBinder.
 */
public final class MenuItemAction {
    public final int groupId = Menu.NONE;
    public final int itemId;
    public final int order = Menu.NONE;
    public final int title = R.string.menu_clear;
    public final int icon = android.R.drawable.ic_menu_delete;
    public final int showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;

    MenuItemAction(int menuItemId) {
        this.itemId = menuItemId;
    }
}
