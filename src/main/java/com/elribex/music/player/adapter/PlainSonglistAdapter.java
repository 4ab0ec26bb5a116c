/*
 * Shows songlists exactly as SonglistAdapter does, but hides each row's overflow button after the
 * parent has bound it.
 */
package com.elribex.music.player.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

public final class PlainSonglistAdapter extends SonglistAdapter {

    public PlainSonglistAdapter(ArrayList items) {
        super(items);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // super runs first because it makes the button visible for most songlists, so hiding it
        // afterwards is what the row ends with.
        super.onBindViewHolder(holder, position);
        ((SonglistViewHolder)holder).overflow.setVisibility(View.GONE);
    }
}
