/*
 * Shows a list of Music tracks and highlights the one now playing with colored text and a running
 * frame animation. While attached to a RecyclerView, the adapter is registered with
 * PlayerNotifier. Each track change is posted through MainHandler, stored in currentMusic and
 * followed by a full rebind, which compares each row's id with the current one. Row clicks go to
 * the shared listener, and overflow clicks go to the same listener cast to OverflowListener; both
 * report the holder's position at click time.
 */
package com.elribex.music.player.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elribex.music.player.R;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.PlayerNotifier;
import com.elribex.music.player.util.ImageLoader;
import com.elribex.music.player.util.MainHandler;

import java.util.ArrayList;

public final class MusicAdapter
        extends AbstractListAdapter
        implements PlayerNotifier.PlayerListener {

    /**
     * The track last reported by onMusicChanged. It starts null, so no row is highlighted until
     * the first change arrives.
     */
    private Music currentMusic = null;

    public MusicAdapter(ArrayList items) {
        super(items);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.local_common_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration is tied to attachment and is paired with the removal in
        // onDetachedFromRecyclerView.
        PlayerNotifier.getInstance().addListener(this);
    }

    @Override
    public final void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlayerNotifier.getInstance().removeListener(this);
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final MusicViewHolder viewHolder = (MusicViewHolder)holder;
        // Every element of items must be a Music, or the cast throws.
        final Music music = (Music)items.get(position);
        viewHolder.title.setText(music.title);
        viewHolder.subtitle.setText(music.author);
        // Holders are recycled, so each branch sets the text colors and the animation again.
        // Without this, a reused row would keep the highlight.
        if (currentMusic != null) {
            // Tracks match by id through equals, so the current track must carry a non-null id.
            // Two list entries with the same id are both highlighted.
            if (currentMusic.id.equals(music.id)) {
                viewHolder.animateImage.setVisibility(View.VISIBLE);
                viewHolder.animateImage.setSelected(true);
                // The cast requires animate_image to hold an AnimationDrawable, and start() runs
                // its frames while the row shows the current track.
                AnimationDrawable drawable = (AnimationDrawable)viewHolder.animateImage.getDrawable();
                drawable.start();
                viewHolder.title.setTextColor(Color.parseColor("#ff2656"));
                viewHolder.subtitle.setTextColor(Color.parseColor("#ff2656"));
            }
            else {
                // Stops any frames a recycled row may still be running from its previous track,
                // then hides the image.
                AnimationDrawable drawable = (AnimationDrawable)viewHolder.animateImage.getDrawable();
                drawable.stop();
                viewHolder.animateImage.setVisibility(View.GONE);
                viewHolder.animateImage.setSelected(false);
                viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
            }
        }
        else {
            ((AnimationDrawable)viewHolder.animateImage.getDrawable()).stop();
            viewHolder.animateImage.setVisibility(View.GONE);
            viewHolder.animateImage.setSelected(false);
            viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
        }
        // The cover is loaded on every bind, whatever the highlight state, with ic_cover_music as
        // the resource argument.
        ImageLoader.loadRoundedImage(viewHolder.cover.getContext(), viewHolder.cover, music.pic, R.mipmap.ic_cover_music);
        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must implement OverflowListener, or this cast throws. The position
                // is read at click time, as for the row click, so rows moved by a removal still
                // report where they are.
                if (listener != null) {
                    ((OverflowListener)listener).onOverflow(music, viewHolder.getLayoutPosition(), v);
                }
            }
        });
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(music, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Only onMusicChanged affects these rows, so this callback and the other two empty ones do
     * nothing here.
     */
    @Override
    public final void onAudioSessionChanged(int sessionId) {

    }

    @Override
    public final void onProgressChanged(final int progress, final int buffer) {

    }

    @Override
    public final void onMusicChanged(final Music music) {
        // The update is posted through MainHandler rather than applied on the calling thread. The
        // field write and the refresh run together inside one Runnable.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                currentMusic = music;
                // A full refresh rebinds every row, so the old and new current rows both change
                // look. For example, moving from track A to B unhighlights A and highlights B in
                // one pass.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void onStateChanged(String state) {

    }

    /**
     * Holds the row views, including animate_image, which only the now-playing highlight uses.
     */
    final class MusicViewHolder extends RecyclerView.ViewHolder {

        public ImageView animateImage;
        public RelativeLayout rootView;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public MusicViewHolder(View view) {
            super(view);
            animateImage = view.findViewById(R.id.animate_image);
            rootView = view.findViewById(R.id.rootView);
            cover = view.findViewById(R.id.cover);
            overflow = view.findViewById(R.id.overflow);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }
    }

}
