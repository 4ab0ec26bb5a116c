package com.elribex.music.player.adapter;

import android.view.View;

/**
 * Adapters cast their listener to this type on overflow taps, so the listener must implement it.
 */
public interface OverflowListener extends ItemClickListener{

    void onOverflow(Object object, int pos, View view);
}
