/*
 * Shows songlists as rows, each with a title, a cover and a track count loaded in the background
 * on every bind. Binding sets the fixed parts at once, then queries DatabaseManager for the
 * songlist's tracks on an io scheduler. The count and the first track's cover are filled in on the
 * main thread, but only if the holder still shows the same songlist. The class is not final:
 * PlainSonglistAdapter reuses it and hides the overflow button afterwards.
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
import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.util.ImageLoader;

import io.reactivex.Observable;

import java.util.ArrayList;

public class SonglistAdapter extends AbstractListAdapter {

    public SonglistAdapter(ArrayList items) {
        super(items);
    }

    public final void addSonglist(Songlist songlist) {
        // Appends at the end and notifies just that index; for example, with 3 songlists the new
        // one goes to index 3 and only row 3 is inserted. items must be non-null here.
        final int index = items.size();
        items.add(index, songlist);
        notifyItemInserted(index);
    }

    public final void removeSonglist(Songlist songlist) {
        // Removes the first element equal to the given songlist from the backing list.
        items.remove(songlist);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.local_common_item, parent, false);
        return new SonglistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SonglistViewHolder viewHolder = (SonglistViewHolder)holder;
        final Songlist songlist = (Songlist)items.get(position);
        // Records which songlist this holder shows, so the background result can check it still
        // belongs here.
        viewHolder.songlist = songlist;
        viewHolder.title.setText(songlist.title);
        // The first row gets ic_cover_songlist1 and every other row gets ic_cover_songlist. The
        // choice is made by position, not by songlist.
        if (position == 0) {
            viewHolder.cover.setImageResource(R.mipmap.ic_cover_songlist1);
        }
        else {
            viewHolder.cover.setImageResource(R.mipmap.ic_cover_songlist);
        }
        // The songlist with this fixed id gets no overflow menu
        if (songlist.id.equals("0x0x0x0x0x0x0x0x")) {
            viewHolder.overflow.setVisibility(View.GONE);
        }
        else {
            viewHolder.overflow.setVisibility(View.VISIBLE);
        }
        // Load the songlist's tracks in the background, then show the count and the first cover
        Observable
        .just(songlist.id)
        .map(new io.reactivex.functions.Function() {
            @Override
            public final Object apply(Object o) throws Exception {
                String id = (String)o;
                // Runs on the io scheduler. Whatever getMusicList returns is passed on and cast to
                // ArrayList in the consumer.
                return DatabaseManager.getInstance().getMusicList(App.getInstance(), id);
            }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public final void accept(Object o) throws Exception {
                // A row rebound to another songlist meanwhile keeps what its new load shows.
                if (viewHolder.songlist != songlist) return;
                // For an empty list, the count text is already set when get(0) throws, so the row
                // shows 0 and keeps the resource cover. A null list throws before the subtitle
                // changes.
                try {
                    ArrayList list = (ArrayList)o;
                    int counts = list.size();
                    String footer = viewHolder
                            .subtitle
                            .getContext()
                            .getString(R.string.footer);
                    // The footer resource is a format string that takes the count; for example, 5
                    // tracks fills it with 5.
                    viewHolder.subtitle.setText(String.format(footer, counts));
                    // The first track's picture is used as the whole songlist's cover.
                    String pic = ((Music)list.get(0)).pic;
                    ImageLoader.loadRoundedImage(viewHolder.cover.getContext(), viewHolder.cover, pic, R.mipmap.ic_cover_songlist);
                }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new io.reactivex.functions.Consumer() {
            // Errors from the query end here and leave the subtitle and cover as they were.
            @Override
            public final void accept(Object o) throws Exception {

            }
        });
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured at bind time, while the overflow click reads
                    // getLayoutPosition when clicked.
                    listener.onItemClick(songlist, position);
                }
            }
        });
        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must also implement OverflowListener here, or the cast throws on
                // click.
                if (listener != null) {
                    ((OverflowListener)listener).onOverflow(songlist, viewHolder.getLayoutPosition(), v);
                }
            }
        });
    }

    final class SonglistViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;
        /**
         * The songlist last bound to this holder, compared by reference when a load completes.
         */
        public Songlist songlist;

        public SonglistViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.rootView);
            cover = view.findViewById(R.id.cover);
            overflow = view.findViewById(R.id.overflow);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }
    }

}
