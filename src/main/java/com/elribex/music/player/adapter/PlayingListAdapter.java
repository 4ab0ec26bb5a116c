/*
 * Shows the play queue as rows of playing_list_item, marking the track now playing with colored
 * text and a running frame animation. The current track is read from RemotePlayerClient when the
 * adapter is built. After that, it is replaced by each onMusicChanged from PlayerNotifier, which
 * the adapter listens to only while attached to a RecyclerView. Every change is posted through
 * MainHandler and followed by a full rebind. Clicks report the holder's layout position at click
 * time, to the listener or to it cast as OverflowListener.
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
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.ImageLoader;
import com.elribex.music.player.util.MainHandler;

import java.util.ArrayList;

public final class PlayingListAdapter
        extends AbstractListAdapter
        implements PlayerNotifier.PlayerListener {

    /**
     * Compared by id against each row on bind. It is written in the constructor and then by each
     * posted onMusicChanged.
     */
    private Music currentMusic = null;

    public PlayingListAdapter(ArrayList items) {
        super(items);
        // The current track is read once at creation, so the highlight is right from the first
        // bind. If this returns null, no row is highlighted until a change arrives.
        currentMusic = RemotePlayerClient.getInstance().getCurrentMusic();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This layout must contain animate_image, rootView, cover, overflow, title and subtitle,
        // since PlayingViewHolder looks up all six.
        final View view = inflater.inflate(R.layout.playing_list_item, parent, false);
        return new PlayingViewHolder(view);
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Added on attach and removed on detach, so registration lasts only while a RecyclerView
        // holds this adapter.
        PlayerNotifier.getInstance().addListener(this);
    }

    @Override
    public final void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlayerNotifier.getInstance().removeListener(this);
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final PlayingViewHolder viewHolder = (PlayingViewHolder) holder;
        // The cast requires items to hold only Music objects.
        final Music music = (Music)items.get(position);
        viewHolder.title.setText(music.title);
        viewHolder.subtitle.setText(music.author);
        // Rows are recycled, so every branch resets the colors, and each non-current row stops
        // and hides the animation.
        if (currentMusic != null) {
            // Rows match the current track by id with equals, so currentMusic needs a non-null id,
            // and every entry sharing that id is highlighted.
            if (currentMusic.id.equals(music.id)) {
                viewHolder.title.setTextColor(Color.parseColor("#ff2656"));
                viewHolder.subtitle.setTextColor(Color.parseColor("#ff2656"));
                viewHolder.animateImage.setVisibility(View.VISIBLE);
                viewHolder.animateImage.setSelected(true);
                // animate_image must hold an AnimationDrawable, or this cast throws. start() runs
                // its frames on the current row only.
                AnimationDrawable drawable = (AnimationDrawable)viewHolder.animateImage.getDrawable();
                drawable.start();
            }
            else {
                viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
                AnimationDrawable drawable = (AnimationDrawable)viewHolder.animateImage.getDrawable();
                // Stopping before hiding keeps a recycled row that once showed the current track
                // from running its frames.
                drawable.stop();
                viewHolder.animateImage.setVisibility(View.GONE);
                viewHolder.animateImage.setSelected(false);
            }
        }
        else {
            viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
            ((AnimationDrawable)viewHolder.animateImage.getDrawable()).stop();
            viewHolder.animateImage.setVisibility(View.GONE);
            viewHolder.animateImage.setSelected(false);
        }
        // The cover loads on every bind, with ic_cover_music passed as the resource argument.
        ImageLoader.loadRoundedImage(viewHolder.cover.getContext(), viewHolder.cover, music.pic, R.mipmap.ic_cover_music);
        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must also implement OverflowListener, or the cast on the next line
                // throws when the button is clicked.
                if (listener != null) {
                    ((OverflowListener)listener).onOverflow(music, viewHolder.getLayoutPosition(), v);
                }
            }
        });
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getLayoutPosition is read at click time, so a row that has moved reports
                    // where it is now, not where it was bound.
                    listener.onItemClick(music, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Only track changes affect these rows, so this and the other empty callbacks do nothing.
     */
    @Override
    public final void onAudioSessionChanged(int sessionId) {

    }

    @Override
    public final void onProgressChanged(final int progress, final int buffer) {

    }

    @Override
    public final void onMusicChanged(final Music music) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Replaces the current track and rebinds all rows, so the old row loses its
                // highlight and the new one gains it in the same pass.
                currentMusic = music;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void onStateChanged(String state) {

    }

    /**
     * Holds one row's views; animate_image is used only for the now-playing mark.
     */
    final class PlayingViewHolder extends RecyclerView.ViewHolder {

        public ImageView animateImage;
        public RelativeLayout rootView;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public PlayingViewHolder(View view) {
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
