/*
 * Callback that receives a clicked row's item and its position.
 */
package com.elribex.music.player.adapter;

public interface ItemClickListener<T> {

    void onItemClick(T object, int pos);

}
