/*
 * Hosts the local-library screen: a five-page ViewPager of song, artist, album, folder and
 * songlist fragments, a row of tappable titles kept in step through the Indicator, and a bottom
 * bar for the current track. onCreate wires the pager, indicator and titles, adds the default
 * songlist to the database and starts BridgeService. From onStart to onStop the activity is
 * registered with PlayerNotifier. onStart first reads the current track and play state from
 * RemotePlayerClient, so the bar is correct even after changes made while it was not listening.
 * Player callbacks post their view updates through MainHandler rather than touching views on the
 * caller's thread.
 */
package com.elribex.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elribex.music.player.base.App;
import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.player.BridgeService;
import com.elribex.music.player.player.PlayerNotifier;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.songlist.AlbumListFragment;
import com.elribex.music.player.songlist.AllSongsFragment;
import com.elribex.music.player.songlist.ArtistListFragment;
import com.elribex.music.player.songlist.CommonFragment;
import com.elribex.music.player.songlist.FolderListFragment;
import com.elribex.music.player.songlist.SonglistFragment;
import com.elribex.music.player.util.ImageLoader;
import com.elribex.music.player.util.MainHandler;
import com.elribex.music.player.view.Indicator;

public class LocalMusicActivity extends BaseActivity implements PlayerNotifier.PlayerListener {
    /**
     * Page container; both title taps and swipes change its current item, and the Indicator
     * follows it through its page change listener.
     */
    ViewPager viewPager;
    /**
     * 滑动指示器
     */
    private Indicator indicator;

    /**
     * Page fragments are created on first request by MusicPagerAdapter.getItem and kept here, so
     * each position always gets back the same instance.
     */
    private CommonFragment songlistFragment;
    private CommonFragment songFragment;
    private CommonFragment artistFragment;
    private CommonFragment folderFragment;
    private CommonFragment albumFragment;

    /**
     * Bottom-bar views, filled by updateInfo and by the play-state callbacks.
     */
    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView playStateView;

    /**
     * Last track reported by RemotePlayerClient or PlayerNotifier; null until one is known, and
     * updateInfo then leaves the bar unchanged.
     */
    private Music currentMusic;

    /**
     * indicator标题的id
     */
    private int titleIds[] = {R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5};

    /**
     * onCreate fills this with the same counter it uses on titleIds, so its size must be at least
     * titleIds.length.
     */
    TextView titleViews[] = new TextView[5];

    @Override
    public void onButtonBack(View v) {
        // Back leaves for MainActivity and finishes this screen, so it does not stay in the back
        // stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        adsEnabled = false;

        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);

        //为标题添加点击事件
        for (int i = 0; i < titleIds.length; i++) {
            titleViews[i] = findViewById(titleIds[i]);
            // A final copy of the loop counter is captured by the listener, so the title at
            // position i always jumps to page i.
            final int index = i;
            titleViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }

        //添加缓存
        viewPager.setOffscreenPageLimit(titleViews.length);
        // The adapter must be set before the indicator reads its page count below.
        viewPager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager()));
        //将指示器绑定到ViewPager
        if (viewPager == null) {
            throw new IllegalArgumentException("ViewPager can not be null !!!");
        }
        // The Indicator is wired by setting its fields directly; onDestroy undoes this same
        // wiring.
        indicator.viewPager = viewPager;
        // Equals titleIds.length, which is 5, because getCount returns that.
        indicator.pageCount = viewPager.getAdapter().getCount();
        indicator.currentIndex = viewPager.getCurrentItem();
        // Swipes reach the indicator through this listener; it calls pageSelectionListener with
        // the new index.
        viewPager.addOnPageChangeListener(indicator.pageChangeListener);
        indicator.invalidate();
        indicator.pageSelectionListener = new Indicator.PageSelectionListener() {
            @Override
            public void onPageIndexChanged(int index) {
                // Exactly one title is selected; for example, index 2 selects only the album title
                // and clears the other four.
                for (int i = 0; i < titleViews.length; i++) {
                    // 与滑动的下标一致的作为选中状态
                    if (i == index) {
                        titleViews[i].setSelected(true);
                    } else {
                        titleViews[i].setSelected(false);
                    }
                }
            }
        };

        //Bottombar
        coverView = findViewById(R.id.cover);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        playStateView = findViewById(R.id.playState);
        // Only sends the toggle; the icon changes later, when onStateChanged reports the new
        // state.
        playStateView.setOnClickListener(v -> {
            RemotePlayerClient.getInstance().togglePlayPause();
        });

        //添加默认收藏列表
        DatabaseManager.getInstance().insertSonglist(App.getInstance(), "0x0x0x0x0x0x0x0x", getString(R.string.default_songlist));
        //启动服务
        startService(new Intent(this, BridgeService.class));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Catch up on a track change missed while stopped, since the listener is only added at the
        // end of onStart.
        currentMusic = RemotePlayerClient.getInstance().getCurrentMusic();
        updateInfo();

        // Any state other than "_music_playing_" shows the not-playing icon.
        if (RemotePlayerClient.getInstance().getPlayState().equals("_music_playing_")) {
            playStateView.setSelected(true);
        } else {
            playStateView.setSelected(false);
        }

        //添加监听
        PlayerNotifier.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with addListener in onStart, so callbacks stop while the screen
        // is hidden.
        super.onStop();

        //移除监听
        PlayerNotifier.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        // Detaches the indicator's listeners and its pager reference before the views are torn
        // down.
        if (indicator != null) {
            indicator.pageSelectionListener = null;
            if (indicator.viewPager != null) {
                indicator.viewPager.removeOnPageChangeListener(indicator.pageChangeListener);
            }
            indicator.viewPager = null;
        }

        if (viewPager != null) {
            // Clearing the adapter lets the pager release its fragment adapter.
            viewPager.setAdapter(null);
        }

        super.onDestroy();
    }

    /**
     * Tapping the bottom bar opens MainActivity and closes this screen, as onButtonBack does.
     */
    public void onPlayerBar(View v) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Skips to the next track; the bar refreshes through onMusicChanged.
     */
    public void onPlayNext(View v) {
        RemotePlayerClient.getInstance().playNext();
    }

    /**
     * Audio session and progress updates are not shown on this screen.
     */
    @Override
    public void onAudioSessionChanged(int sessionId) {
    }

    @Override
    public void onProgressChanged(int playedTime, int duration) {
    }

    @Override
    public void onStateChanged(final String playState) {
        // The view change is posted through MainHandler instead of being run on the calling
        // thread.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (playState.equals("_music_playing_")) {
                        if (playStateView != null) {
                            playStateView.setSelected(true);
                        }
                    } else {
                        if (playStateView != null) {
                            playStateView.setSelected(false);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The field is assigned inside the posted task, so it is written on the same
                    // thread that reads it in updateInfo.
                    currentMusic = music;
                    updateInfo();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null track leaves the previous title, subtitle and cover in place.
     */
    private void updateInfo() throws NullPointerException {
        if (currentMusic != null) {
            titleView.setText(currentMusic.title);
            subtitleView.setText(currentMusic.author);
            ImageLoader.loadImage(coverView.getContext(), coverView, currentMusic.pic);
        }
    }

    /**
     * 页面适配器
     */
    final class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to tabs in title order: 0 songs, 1 artists, 2 albums, 3 folders, 4
            // songlists.
            switch (position) {
                case 0:
                    songFragment = songFragment == null ? new AllSongsFragment() : songFragment;
                    return songFragment;
                case 1:
                    artistFragment = artistFragment == null ? new ArtistListFragment() : artistFragment;
                    return artistFragment;
                case 2:
                    albumFragment = albumFragment == null ? new AlbumListFragment() : albumFragment;
                    return albumFragment;
                case 3:
                    folderFragment = folderFragment == null ? new FolderListFragment() : folderFragment;
                    return folderFragment;
                case 4:
                    songlistFragment = songlistFragment == null ? new SonglistFragment() : songlistFragment;
                    return songlistFragment;
            }
            // Reached only for positions outside 0–4, which getCount never asks for.
            return null;
        }

        @Override
        public int getCount() {
            // The page count comes from the title array, so the tabs and pages stay in step.
            return titleIds.length;
        }
    }
}
