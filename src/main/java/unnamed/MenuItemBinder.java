/*
 * Adds one options-menu item described by a DialogBinding, toggles its visibility through the
 * binding's callback, and opens the bound dialog when it is selected.
 */
package unnamed;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.brasaro.android.ui.dialog.DialogBinding;
import net.brasaro.android.ui.dialog.DialogLifecycle;

public final class MenuItemBinder extends EmptyActivityCallbacks {
    private MenuItem menuItem;
    private final DialogLifecycle dialog;
    private final DialogBinding menuEntry;

    public MenuItemBinder(DialogLifecycle dialog, DialogBinding menuEntry) {
        this.dialog = dialog;
        this.menuEntry = menuEntry;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Keeping the created item lets the other two callbacks reach it, so this must run before
        // them.
        this.menuItem = menu.add(this.menuEntry.action.groupId, this.menuEntry.action.itemId, this.menuEntry.action.order, this.menuEntry.action.title);
        this.menuItem.setIcon(this.menuEntry.action.icon);
        this.menuItem.setShowAsActionFlags(this.menuEntry.action.showAsAction);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The callback's Boolean decides both visibility and the return value; it must not be
        // null, since booleanValue is called on it.
        Boolean isEnabled = this.menuEntry.resultCallback.call();
        this.menuItem.setVisible(isEnabled.booleanValue());
        return isEnabled.booleanValue();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Compares by reference with the stored item, so only this binder's own item opens the
        // dialog keyed by menuEntry.key.
        if (item == this.menuItem) {
            this.dialog.onShow(this.menuEntry.key);
            return true;
        } else {
            return false;
        }
    }
}
