/*
 * Forwards a rename click to the holder's listener when one is set, then always dismisses the
 * holder's popup.
 */
package com.elribex.music.player.util.popup;

import android.view.View;

public final class RenameClickListener implements View.OnClickListener {
	final PopupMenuHolder holder;
	
	public RenameClickListener(PopupMenuHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
		if (holder.listener != null)
			holder.listener.onRename();
		
		holder.popup.dismiss();
	}
}
