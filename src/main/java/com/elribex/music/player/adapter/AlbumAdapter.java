/*
 * Shows a list of Album objects as rows of the shared local_common_item layout. Each row carries
 * the album name, the author and a rounded cover. The list and the click listener are stored by
 * AbstractListAdapter, and this class only creates rows and fills them from items by position.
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
import com.elribex.music.player.bean.Album;
import com.elribex.music.player.util.ImageLoader;

import java.util.ArrayList;

public final class AlbumAdapter extends AbstractListAdapter {

    public AlbumAdapter(ArrayList items) {
        super(items);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.local_common_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final AlbumViewHolder viewHolder = (AlbumViewHolder)holder;
        // The element is cast to Album, so items must hold only Album objects or binding throws
        // ClassCastException.
        final Album album = (Album)items.get(position);
        viewHolder.title.setText(album.name);
        viewHolder.subtitle.setText(album.author);
        // The cover is loaded from album.pic with rounded corners, and ic_cover_album is passed to
        // ImageLoader as its resource argument.
        ImageLoader.loadRoundedImage(viewHolder.cover.getContext(), viewHolder.cover, album.pic, R.mipmap.ic_cover_album);
        // The overflow button is hidden on each bind, so album rows never show a menu button.
        viewHolder.overflow.setVisibility(View.GONE);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set or cleared after binding
                // still applies. The reported position is the one captured at bind time.
                if (listener != null) {
                    listener.onItemClick(album, position);
                }
            }
        });
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets their
     * content.
     */
    final class AlbumViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            overflow = itemView.findViewById(R.id.overflow);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }

}
