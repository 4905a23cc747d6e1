/*
 * Supplies the DialogView that DialogManager adds when no fragment holds the tag.
 */
package net.brasaro.android.ui.dialog;

public interface DialogViewFactory {
    DialogView create();
}
