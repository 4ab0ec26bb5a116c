/*
 * Base for activities that show Music rows in a RecyclerView with an overflow menu on each row.
 * setMusicList lazily builds a MusicAdapter. A row click plays from the adapter's current items,
 * and the menu can queue tracks through RemotePlayerClient, add a track to a songlist in
 * DatabaseManager or create a new one, share the app, or delete the file. Each successful songlist
 * write is followed by notifyChanged on DataChangeNotifier, and onDestroy disposes any
 * subscription a subclass stored.
 */
package com.elribex.music.player.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.elribex.music.player.R;
import com.elribex.music.player.adapter.AbstractListAdapter;
import com.elribex.music.player.adapter.MusicAdapter;
import com.elribex.music.player.adapter.OverflowListener;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.dialog.DialogListener;
import com.elribex.music.player.dialog.InputDialog;
import com.elribex.music.player.dialog.SonglistSelectDialog;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.AppUtils;
import com.elribex.music.player.util.event.DataChangeNotifier;
import com.elribex.music.player.util.popup.MusicMenu;
import com.elribex.music.player.util.scan.MediaScanner;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses must assign recyclerView before the first setMusicList call; loadingLayout may stay null.
 */
public abstract class BaseContentsActivity extends BaseActivity
{
    /**
     * Assigned only by subclasses; hideLoading checks for null, so a screen without a loading view
     * works.
     */
    protected FrameLayout loadingLayout;

    protected RecyclerView recyclerView;
    /**
     * Null means the list is not built yet, and setMusicList uses that to choose between building
     * and updating.
     */
    public AbstractListAdapter adapter = null;

    /**
     * Subclasses store their subscription here so that onDestroy can cancel it when the screen
     * goes away.
     */
    protected Disposable disposable = null;

    @Override
    public void onDestroy()
    {
        // Disposes only a live subscription, then clears the field so a later check sees nothing
        // pending.
        if (disposable != null && !disposable.isDisposed())
        {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroy();
    }

    public final void hideLoading()
    {
        if (loadingLayout != null)
        {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first call builds the adapter, listener and layout manager; later calls only pass new
     * items to setItems. The listener plays and deletes from the list the adapter shows now.
     */
    public void setMusicList(final ArrayList<Music> musicList)
    {
        if (adapter == null)
        {
            adapter = new MusicAdapter(musicList);
            adapter.setListener(new OverflowListener<Music>()
            {
                @Override
                public void onItemClick(Music item, int position)
                {
                    // Reads adapter.getItems() at click time rather than the list captured at
                    // creation, so position indexes the list shown now. For example, after
                    // setItems with 5 tracks, tapping row 3 replaces the playlist with those 5
                    // tracks and plays the fourth.
                    RemotePlayerClient.getInstance().replacePlaylist(adapter.getItems());
                    RemotePlayerClient.getInstance().playAt(position);
                }

                @Override
                public void onOverflow(final Music music, final int position, View view)
                {
                    // A new menu is built on each overflow tap and anchored to the tapped row's
                    // view.
                    MusicMenu menu = new MusicMenu().create(view.getContext());
                    menu.listener = new MusicMenu.MenuListener()
                    {
                        @Override
                        public void onPlay()
                        {
                            RemotePlayerClient.getInstance().replacePlaylist(adapter.getItems());
                            RemotePlayerClient.getInstance().playAt(position);

                        }

                        @Override
                        public void onPlayNext()
                        {
                            RemotePlayerClient.getInstance().addNextMusic(music);
                        }

                        @Override
                        public void onAddToPlay()
                        {
                            RemotePlayerClient.getInstance().addMusic(music);
                        }

                        @Override
                        public void onAddToSonglist()
                        {
                            // Confirming passes the chosen Songlist to onConfirm; cancelling goes
                            // on to the title prompt below.
                            new SonglistSelectDialog(BaseContentsActivity.this)
                                .setListener(new DialogListener()
                                {

                                    @Override
                                    public void onConfirm(Object obj)
                                    {
                                        // insertMusic skips the write if this track is already in
                                        // the chosen songlist, but the notifier still fires.
                                        Songlist songlist = (Songlist) obj;
                                        DatabaseManager
                                            .getInstance()
                                            .insertMusic(
                                                App.getInstance(), songlist.id, music);
                                        DataChangeNotifier.getInstance().notifyChanged();
                                    }

                                    @Override
                                    public void onCancel()
                                    {
                                        // no songlist chosen: create a new one
                                        new InputDialog(BaseContentsActivity.this)
                                            .setListener(new DialogListener()
                                            {
                                                @Override
                                                public void onConfirm(Object obj)
                                                {
                                                    // Null and empty titles get the same toast and write
                                                    // nothing. Any other text, including spaces only,
                                                    // goes on to the insert.
                                                    String title = (String) obj;
                                                    if (title == null)
                                                    {
                                                        showToast(R.string.playlist_not_null);
                                                    }
                                                    else if (title.length() == 0)
                                                    {
                                                        showToast(R.string.playlist_not_null);
                                                    }
                                                    else
                                                    {
                                                        // A random id is generated; if it matches an
                                                        // existing id, insertSonglist drops the new songlist
                                                        // silently.
                                                        DatabaseManager
                                                            .getInstance()
                                                            .insertSonglist(App
                                                                .getInstance(), AppUtils
                                                                .randomString(), title);
                                                        // Fires only on the insert branch, so a rejected
                                                        // title triggers no reload.
                                                        DataChangeNotifier
                                                            .getInstance().notifyChanged();
                                                    }
                                                }

                                                @Override
                                                public void onCancel()
                                                {
                                                }
                                            }).show();
                                    }
                                }).show();
                        }

                        @Override
                        public void onShare()
                        {
                            AppUtils.shareApp(App.getInstance());
                        }

                        @Override
                        public void onDelete()
                        {
                            try
                            {
                                // The boolean result of delete is not checked, so the row is
                                // removed and the path rescanned either way. Only a thrown
                                // exception skips the later steps.
                                new File(music.url).delete();
                                adapter.getItems().remove(music);
                                adapter.notifyItemRemoved(position);
                                // Asks MediaScanner to scan the path after it has been deleted.
                                MediaScanner.getInstance().scanFiles(App.getInstance(),
                                    new String[]{music.url});
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    };
                    menu.showAt(view);
                }

            });

            // Runs only on the first call; later calls keep this layout manager, adapter and
            // listener.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            // The listener reads adapter.getItems(), so clicks and deletes act on these new items
            // without a new listener.
            adapter.setItems(musicList);
        }

    }
}
