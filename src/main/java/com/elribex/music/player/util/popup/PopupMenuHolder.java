/*
 * Shared state for a rename and delete popup, read by the click listeners and cleared by the
 * dismiss listener.
 */
package com.elribex.music.player.util.popup;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupMenuHolder {
	public PopupWindow popup = null;
	public ActionListener listener = null;
	public View view;
	
	public static interface ActionListener {
		public abstract void onRename();

		public abstract void onDelete();
	}
}
