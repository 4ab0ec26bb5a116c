/*
 * Callback for dialogs: onConfirm carries a typed result, onCancel carries nothing.
 */
package com.elribex.music.player.dialog;

public interface DialogListener<T> {
    void onConfirm(T extra);
    void onCancel();
}
