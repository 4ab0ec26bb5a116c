/*
 * Shows the remote player's current playlist over a blurred copy of the current track's picture,
 * and lets the user clear the list, remove single tracks or jump to one. Every action goes through
 * the RemotePlayerClient singleton: clearing and removal call its bridge only when it is set, and
 * both clearing and picking a track close the screen. The list fetched from the client is handed
 * to the adapter and also edited by the removal callback, so a local removal changes the rows the
 * adapter shows.
 */
package com.elribex.music.player.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elribex.music.player.R;
import com.elribex.music.player.adapter.AbstractListAdapter;
import com.elribex.music.player.adapter.OverflowListener;
import com.elribex.music.player.adapter.PlayingListAdapter;
import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.ImageLoader;

import java.util.ArrayList;

@SuppressLint("Registered")
public final class PlayinglistActivity extends BaseActivity {
    private ImageView blurBackground;
    private ImageView backBtn;
    private ImageView clearBtn;
    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * onCreate builds this only while it is null; otherwise it just hands over the fresh playlist.
     */
    AbstractListAdapter adapter = null;

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playing_list_activity);

        blurBackground = findViewById(R.id.blurBackground);
        backBtn = findViewById(R.id.backBtn);
        clearBtn = findViewById(R.id.clearBtn);
        titleView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                RemotePlayerClient client = RemotePlayerClient.getInstance();
                try {
                    // With a null bridge the remote clear is skipped, but the stop and finish
                    // below still run.
                    if (client.bridge != null) {
                        client.bridge.clearPlaylist();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Runs even when the remote clear threw, so playback stops before the screen
                // closes.
                RemotePlayerClient.getInstance().stop();
                finish();
            }
        });

        Music music = RemotePlayerClient.getInstance().getCurrentMusic();
        // Without a current track the background keeps whatever the layout gives it.
        if (music != null) {
            ImageLoader.loadBlurredImage(blurBackground.getContext(), blurBackground, music.pic);
        }

        final ArrayList<Music> list = (ArrayList<Music>) RemotePlayerClient.getInstance().getPlaylist();
        // A null playlist shows a count of 0; a five-track list fills the title's format with 5.
        titleView.setText(String.format(getString(R.string.now_playing), list == null ? 0 : list.size()));

        if (adapter == null) {
            adapter = new PlayingListAdapter(list);
            adapter.setListener(new OverflowListener() {
                @Override
                public final void onOverflow(Object item, int index, View view) {
                    // Casts the generic item to Music and forwards to the typed overload below.
                    onOverflow((Music) item, index, view);
                }

                // Removes the track remotely first, then from the shared local list, and tells the
                // adapter which position went away so only that row changes.
                public final void onOverflow(Music music, int index, View view) {
                    RemotePlayerClient client = RemotePlayerClient.getInstance();
                    try {
                        if (client.bridge != null) {
                            client.bridge.removeMusic(music);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    list.remove(music);
                    adapter.notifyItemRemoved(index);
                }

                @Override
                public final void onItemClick(Object item, final int index) {
                    // Starts playback at the tapped position and closes the list.
                    RemotePlayerClient.getInstance().playAt(index);
                    finish();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // Only reached when the adapter already exists; the newly fetched playlist replaces
            // its items.
            adapter.setItems(list);
        }
    }

    @Override
    public final void onDestroy() {
        // Detaches and clears the adapter once the screen is gone, so it no longer holds the
        // playlist. A screen that is only hidden keeps it, and shows it again on return.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        if (adapter != null)
            adapter.clear();
        adapter = null;
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
