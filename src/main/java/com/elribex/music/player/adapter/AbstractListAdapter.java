package com.elribex.music.player.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Base for the list adapters. It holds the caller's list itself, not a copy, plus one click
 * listener.
 */
public abstract class AbstractListAdapter extends RecyclerView.Adapter {

    protected ArrayList items = null;
    protected ItemClickListener listener = null;

    public AbstractListAdapter(ArrayList items) {
        this.items = items;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public final void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list the rows show now: the one passed in last.
     */
    public final ArrayList getItems() {
        return items;
    }

    /**
     * Empties the list object the caller passed in, so other holders of it see it empty. The count
     * then reads 0, and an attached view is told so.
     */
    public final void clear() {
        listener = null;
        if (items != null) items.clear();
        items = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
