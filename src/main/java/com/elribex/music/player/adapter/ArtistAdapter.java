/*
 * Shows a list of Artist objects as rows of local_common_item, each with the artist name and the
 * same fixed artist icon. The list and the listener are stored by AbstractListAdapter, and this
 * class creates rows and fills them by position.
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
import com.elribex.music.player.bean.Artist;

import java.util.ArrayList;

public final class ArtistAdapter extends AbstractListAdapter {

    public ArtistAdapter(ArrayList items) {
        super(items);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.local_common_item, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ArtistViewHolder viewHolder = (ArtistViewHolder)holder;
        // The cast requires every element of items to be an Artist.
        final Artist artist = (Artist)items.get(position);
        viewHolder.title.setText(artist.name);
        // No picture is read from the Artist, so every row gets the fixed ic_cover_artist image
        // and nothing is loaded.
        viewHolder.cover.setImageResource(R.mipmap.ic_cover_artist);
        // The overflow button is hidden on each bind, so artist rows show no menu button.
        viewHolder.overflow.setVisibility(View.GONE);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set. Otherwise the Artist and its
                // bind-time position are passed on.
                if (listener != null) {
                    listener.onItemClick(artist, position);
                }
            }
        });
    }

    final class ArtistViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public ArtistViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.rootView);
            cover = view.findViewById(R.id.cover);
            overflow = view.findViewById(R.id.overflow);
            title = view.findViewById(R.id.title);
            // subtitle is looked up, but this adapter never sets its text.
            subtitle = view.findViewById(R.id.subtitle);
        }
    }

}
