/*
 * Kinds that DialogView uses to choose its layout and whether it can be cancelled.
 */
package net.brasaro.android.ui.dialog;

enum DialogType {
    SPINNER,
    ALERT,
    NOT_CANCELLABLE
}
