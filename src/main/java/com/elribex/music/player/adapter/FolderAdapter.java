/*
 * Shows folders from a map of folder name to track list, one row per key, with the name and the
 * track count. The key order is taken once, in the constructor, as an array. Binding reads
 * keys[position] and looks the list up in the map. Unlike the list adapters, it extends
 * RecyclerView.Adapter directly and keeps its own listener and clear logic.
 */
package com.elribex.music.player.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elribex.music.player.R;

import java.util.ArrayList;
import java.util.Map;

public final class FolderAdapter extends RecyclerView.Adapter {

    public Map folders = null;
    /**
     * A snapshot of the map's keys taken at construction. getItemCount uses the map's size, so the
     * map must not gain or lose keys while this adapter shows it.
     */
    public Object[] keys = null;
    protected ItemClickListener listener = null;

    public FolderAdapter(Map items) {
        this.folders = items;
        // A null map leaves keys null and the count at 0, so no row is ever bound.
        if (this.folders != null) keys = this.folders.keySet().toArray();
    }

    public final void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the caller's map itself, not a copy, and tells an attached view.
     */
    public final void clear() {
        listener = null;
        if (folders != null) folders.clear();
        folders = null;
        keys = null;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.local_common_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final FolderViewHolder viewHolder = (FolderViewHolder) holder;
        // Keys are cast to String, so the map must be keyed by folder name strings.
        final String folderName = (String) keys[position];
        viewHolder.title.setText(folderName);
        // Each value must be an ArrayList, and its size is the count; for example, a folder
        // holding 12 tracks gives 12.
        int counts = ((ArrayList) folders.get(folderName)).size();
        String footer = viewHolder.subtitle.getContext().getString(R.string.scan_footer);
        // The count is joined directly to the footer string with no formatting, so 12 gives "12"
        // followed by the footer text.
        viewHolder.subtitle.setText(counts+footer);
        viewHolder.cover.setImageResource(R.mipmap.ic_cover_folder);
        viewHolder.overflow.setVisibility(View.GONE);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the folder name, not its track list, together with the position
                    // captured at bind time.
                    listener.onItemClick(folderName, position);
                }
            }
        });
    }

    final class FolderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            overflow = itemView.findViewById(R.id.overflow);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }

}
