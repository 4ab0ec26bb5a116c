/*
 * Builds a popup of song actions from a layout and shows it beside an anchor view. create must run
 * before showAt: it inflates the view, makes the window and wires each item to its MenuListener
 * method. Dismissal clears both listener and popup, so a dismissed menu needs a fresh create
 * before it can be shown again.
 */
package com.elribex.music.player.util.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elribex.music.player.R;
import com.elribex.music.player.util.DisplayUtils;

public final class MusicMenu {
	public static interface MenuListener {
		public abstract void onPlay();

		public abstract void onPlayNext();

		public abstract void onAddToPlay();

		public abstract void onAddToSonglist();

		public abstract void onDelete();
		
		public abstract void onShare();
	}

	PopupWindow popup;
	private View view;
	/**
	 * May stay null; each click handler checks it before calling.
	 */
	public MenuListener listener;

	public MusicMenu() {
		this.listener = null;
		this.popup = null;
	}

	public final MusicMenu create(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.music_menu, null);

		this.popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so a touch outside the menu closes it and runs the
		// dismiss listener below.
		this.popup.setFocusable(true);
		this.popup.setOutsideTouchable(true);

		this.popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pup_window_background));

		this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public final void onDismiss() {
				MusicMenu.this.listener = null;
				MusicMenu.this.popup = null;
			}
		});
		this.view.findViewById(R.id.menu_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicMenu.this.listener != null) {
					MusicMenu.this.listener.onPlay();
				}
				// Dismissing also runs the dismiss listener, which sets popup and listener to
				// null.
				MusicMenu.this.popup.dismiss();
			}
		});
		this.view.findViewById(R.id.menu_next_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicMenu.this.listener != null) {
					MusicMenu.this.listener.onPlayNext();
				}
				MusicMenu.this.popup.dismiss();
			}
		});
		this.view.findViewById(R.id.menu_add_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicMenu.this.listener != null) {
					MusicMenu.this.listener.onAddToPlay();
				}
				MusicMenu.this.popup.dismiss();
			}
		});
		this.view.findViewById(R.id.menu_add_songlist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicMenu.this.listener != null) {
					MusicMenu.this.listener.onAddToSonglist();
				}
				MusicMenu.this.popup.dismiss();
			}
		});
		// Unlike the other items, share leaves the popup open after calling the listener.
		this.view.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicMenu.this.listener != null) {
					MusicMenu.this.listener.onShare();
				}
			}
		});
		this.view.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicMenu.this.listener != null) {
					MusicMenu.this.listener.onDelete();
				}
				MusicMenu.this.popup.dismiss();
			}
		});
		return this;
	}

	/**
	 * The position comes from the anchor's screen location and the menu's measured size.
	 */
	public final MusicMenu showAt(View anchor) {
		int[] xy = computePosition(anchor, this.view);
		this.popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, xy[0], xy[1]);

		return this;
	}

	// Places the menu at the right edge, above the anchor when there is no room below it.
	private static int[] computePosition(View anchor, View v) {
		int xy[] = new int[2];

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		int height = anchor.getHeight();
		int scrHeight = DisplayUtils.getScreenHeight(anchor.getContext());
		int scrWidth = DisplayUtils.getScreenWidth(anchor.getContext());

		int viewHeight = 0;
		int viewWidth = 0;
		// Measures the menu without size limits to get its natural width and height before it is
		// shown.
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		viewHeight = v.getMeasuredHeight();
		viewWidth = v.getMeasuredWidth();

		// Room below is the screen height minus the anchor's bottom edge. Example: a 1920 screen
		// with the anchor at 1700 and 100 high leaves 120; a 300-pixel menu does not fit, so y
		// becomes 1700 - 300 + 30 = 1430.
		if (scrHeight - location[1] - height < viewHeight) {
			xy[0] = scrWidth - viewWidth;
			xy[1] = location[1] - viewHeight;

			xy[1] += 30;
		} else {
			xy[0] = scrWidth - viewWidth;
			// Otherwise the menu starts at the anchor's bottom edge, shifted up by 30 pixels.
			xy[1] = location[1] + height;

			xy[1] += -30;
		}

		return xy;
	}
}
