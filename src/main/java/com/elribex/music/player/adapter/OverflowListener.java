/*
 * Adds an overflow-button callback that also receives the clicked view.
 */
package com.elribex.music.player.adapter;

import android.view.View;

public interface OverflowListener<T> extends ItemClickListener<T>{

    void onOverflow(T object, int pos, View view);
}
