package com.fc.zhuanke.ui.dialog.base;

/**
 * Button events of the app's dialogs. Every method is a no-op by default, so a listener overrides
 * only the buttons its dialog has.
 */
public interface DialogCallback {
    /** The single (centre) button. */
    default void onConfirm() {
    }

    default void onLeftClick() {
    }

    default void onRightClick() {
    }

    /** Back, or the close/later button. */
    default void onCancel() {
    }

    /** The check box dialog's button, with the box's state. */
    default void onCheckConfirm(boolean checked) {
    }

    /** A menu entry, by its position. */
    default void onItemClick(int position) {
    }
}
