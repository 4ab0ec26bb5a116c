/*
 * When the popup is dismissed, clears the holder's listener and popup so that neither is used
 * after it closes.
 */
package com.elribex.music.player.util.popup;

import android.widget.PopupWindow;

public final class DismissListener implements PopupWindow.OnDismissListener {
	final PopupMenuHolder holder;
	
	public DismissListener(PopupMenuHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onDismiss() {
		holder.listener = null;
		holder.popup = null;
	}
}
