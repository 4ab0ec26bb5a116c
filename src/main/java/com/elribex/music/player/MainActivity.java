/*
 * Runs the main player screen: it shows the song that RemotePlayerClient reports as current
 * (titles, cover, blurred background, seek bar, play state, play mode, favorite state) and turns
 * taps into playback commands on that client. Player callbacks from PlayerNotifier and
 * PlayerListeners are registered in onStart and removed in onStop, and each callback posts its UI
 * work to MainHandler. A search mode inside the toolbar is tracked by the string tags of menuIcon
 * and searchIcon ("menu", "search", "search_close"); onSearch, onMenu, onBackPressed, the text
 * watcher and resetSearch read and switch these tags. Visualizer objects are cached per audio
 * session id and released in onDestroy.
 */
package com.elribex.music.player;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elribex.music.player.adapter.AbstractListAdapter;
import com.elribex.music.player.adapter.MusicAdapter;
import com.elribex.music.player.adapter.OverflowListener;
import com.elribex.music.player.base.App;
import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.dialog.DialogListener;
import com.elribex.music.player.dialog.EqualizerDialog;
import com.elribex.music.player.dialog.InputDialog;
import com.elribex.music.player.dialog.PlayinglistActivity;
import com.elribex.music.player.dialog.RatingDialog;
import com.elribex.music.player.dialog.SonglistSelectDialog;
import com.elribex.music.player.player.PlayerNotifier;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.AppUtils;
import com.elribex.music.player.util.ImageLoader;
import com.elribex.music.player.util.MainHandler;
import com.elribex.music.player.util.MediaQuery;
import com.elribex.music.player.util.PrefsUtils;
import com.elribex.music.player.util.SleepTimer;
import com.elribex.music.player.util.event.DataChangeNotifier;
import com.elribex.music.player.util.listener.PlayerListeners;
import com.elribex.music.player.util.popup.MusicMenu;
import com.elribex.music.player.util.scan.MediaScanner;
import com.elribex.music.player.view.visualizer.VisualizerView;
import com.gauravk.audiovisualizer.visualizer.BarVisualizer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the player for progress, timer, play state, current song and audio session changes;
 * button handlers named in the layout (onPlaylist, onNext and so on) are public methods taking the
 * clicked View.
 */
public class MainActivity extends BaseActivity implements PlayerListeners.ProgressListener, PlayerNotifier.PlayerListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    // about play page
    private TextView currentProgressText;
    private TextView totalLengthText;
    private SeekBar progressSeekBar;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView playingStateIcon;
    ImageView playStateIcon;
    ImageView playModeIcon;
    private ImageView pageCover;
    private ImageView blurBackground;
    // about search
    RecyclerView searchRecyclerView;
    private FrameLayout loadingLayout;
    private FrameLayout bannerContainer = null;
    private ImageView equalizerIcon;
    private ImageView menuIcon;
    private TextView pageTitleText;
    EditText searchText;
    private ImageView searchIcon;
    private ImageView favoriteButton;
    private BarVisualizer visualizer;

    /**
     * Stays null until onStart reads a song from the client or onMusicChanged delivers one;
     * play/pause, previous, next and the favorite toggle show a toast and do nothing while it is
     * null.
     */
    Music currentMusic = null;
    /**
     * Holds the latest search result list; it is passed to replacePlaylist when a result is
     * played, and onDelete removes items from it.
     */
    ArrayList playlist = null;

    public void onPlaylist(View view) {
        startActivity(new Intent(this, LocalMusicActivity.class));
    }

    public void onEqualizer(View view) {
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    /**
     * The stored flag, not the view, decides the direction: with the default false, the first tap
     * stores true and selects the view, and the next tap reverses both.
     */
    public void onLockScreen(View view) {
        if (PrefsUtils.getBoolean(this, "_key_lock_screen_", false)) {
            view.setSelected(false);
            PrefsUtils.put(this, "_key_lock_screen_", Boolean.FALSE);
        } else {
            view.setSelected(true);
            PrefsUtils.put(this, "_key_lock_screen_", Boolean.TRUE);
        }
    }

    public void onTimer(View view) {
        startActivity(new Intent(this, TimerActivity.class));
    }

    public void onScan(View view) {
        startActivity(new Intent(this, RescanActivity.class));
    }

    public void onFade(View view) {
        startActivity(new Intent(this, FadeActivity.class));
    }

    public void onRate(View view) {
        new RatingDialog(this).show();
    }

    private TextView timerStateText;
    private TextView fadeStateText;
    private ImageView navHeaderImage;
    private TextView songTitleText;
    private TextView songSubtitleText;

    /**
     * While the tag is "search" this icon works as a back arrow and leaves search mode instead of
     * touching the drawer.
     */
    public void onMenu(View view) {
        if (menuIcon.getTag().equals("search")) {
            resetSearch();
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
            if (currentMusic == null) {
                return;
            }
            // The drawer header is refreshed here on each opening and also by updateNowPlaying
            // when the song changes.
            ImageLoader.loadImage(navHeaderImage.getContext(), navHeaderImage, currentMusic.pic);
            songSubtitleText.setText(currentMusic.author);
            songTitleText.setText(currentMusic.title);
        }
    }

    /**
     * Acts by the search icon's tag: "menu" enters search mode, "search_close" cancels a running
     * query and clears the text, and "search" does nothing here because the query starts from the
     * keyboard action.
     */
    public void onSearch(View view) {
        if (searchIcon.getTag().equals("menu")) {
            menuIcon.setTag("search");
            menuIcon.setImageResource(R.mipmap.ic_back_white);

            searchIcon.setTag("search");
            equalizerIcon.setVisibility(View.GONE);

            searchIcon.setImageResource(R.mipmap.ic_search_white);
            pageTitleText.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            searchRecyclerView.setVisibility(View.VISIBLE);

            // setOnEditorActionListener keeps a single listener, so entering search mode again
            // replaces the earlier one rather than stacking it.
            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Any of these five keyboard actions starts a search; for other actions false
                    // is returned so the editor keeps its default handling.
                    if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE &&
                            actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_NEXT &&
                            actionId != EditorInfo.IME_ACTION_SEND) {
                        return false;
                    }
                    String words = searchText.getText().toString();
                    // The query is lowercased and trimmed, so "  Rock " is searched as "rock";
                    // input that is blank after trimming is consumed with true and no query runs.
                    words = words.toLowerCase().trim();
                    if (words.length() == 0) {
                        return true;
                    }
                    setLoadingVisible(true);
                    // MediaQuery.searchMusic runs on the io scheduler and its result comes back on
                    // the main thread; the Disposable is kept so "search_close" and resetSearch
                    // can cancel the query before its result arrives.
                    searchDisposable = Observable.just(words).map(new Function<String, ArrayList>() {
                        @Override
                        public ArrayList apply(String words) throws Exception {
                            return MediaQuery.searchMusic(App.getInstance(), words);
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList>() {
                        @Override
                        public void accept(ArrayList arrayList) throws Exception {
                            try {
                                setLoadingVisible(false);
                                // Each result replaces playlist outright, so the menu and click
                                // handlers below always play from the newest result list.
                                playlist = arrayList;
                                if (searchRecyclerView != null) {
                                    searchRecyclerView.setVisibility(View.VISIBLE);
                                }
                                // The adapter is built only on the first result of a search
                                // session; resetSearch sets it to null, so the next session builds
                                // a new one and sets the layout manager again.
                                if (musicAdapter == null) {
                                    musicAdapter = new MusicAdapter(playlist);
                                    musicAdapter.setListener(new OverflowListener() {
                                        @Override
                                        public void onOverflow(final Object item, final int position, View view) {
                                            // The callback is created once with the adapter and
                                            // reads position and item from each call, so one
                                            // listener serves every row.
                                            final Music music = (Music) item;
                                            MusicMenu menu = new MusicMenu().create(view.getContext());
                                            menu.listener = new MusicMenu.MenuListener() {
                                                @Override
                                                public void onPlay() {
                                                    // Playing from the menu replaces the player's whole
                                                    // queue with the result list and then starts the
                                                    // chosen index, the same as a plain row click.
                                                    RemotePlayerClient.getInstance().replacePlaylist(playlist);
                                                    RemotePlayerClient.getInstance().playAt(position);
                                                }

                                                @Override
                                                public void onPlayNext() {
                                                    RemotePlayerClient.getInstance().addNextMusic(music);
                                                }

                                                @Override
                                                public void onAddToPlay() {
                                                    RemotePlayerClient.getInstance().addMusic(music);
                                                }

                                                @Override
                                                public void onAddToSonglist() {
                                                    // Confirming adds the song to the chosen songlist
                                                    // and tells DataChangeNotifier listeners; cancelling
                                                    // opens an InputDialog that creates a new songlist
                                                    // with an id from AppUtils.randomString().
                                                    new SonglistSelectDialog(MainActivity.this).setListener(new DialogListener() {
                                                        @Override
                                                        public void onConfirm(Object object) {
                                                            Songlist songlist = (Songlist) object;
                                                            DatabaseManager.getInstance().insertMusic(App.getInstance(), songlist.id, music);
                                                            DataChangeNotifier.getInstance().notifyChanged();
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            new InputDialog(MainActivity.this).setListener(new DialogListener() {
                                                                @Override
                                                                public void onConfirm(Object object) {
                                                                    String name = (String) object;
                                                                    // A null name and an empty name both show the same
                                                                    // toast and create nothing.
                                                                    if (name == null) {
                                                                        showToast(R.string.playlist_not_null);
                                                                    } else {
                                                                        if (name.length() == 0) {
                                                                            showToast(R.string.playlist_not_null);
                                                                        } else {
                                                                            DatabaseManager.getInstance().insertSonglist(App.getInstance(), AppUtils.randomString(), name);
                                                                            DataChangeNotifier.getInstance().notifyChanged();
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancel() {

                                                                }
                                                            }).show();
                                                        }
                                                    }).show();
                                                }

                                                @Override
                                                public void onShare() {
                                                    AppUtils.shareApp(App.getInstance());
                                                }

                                                @Override
                                                public void onDelete() {
                                                    try {
                                                        // Deletes the file at music.url, drops the song from
                                                        // the list, removes its row, and then asks
                                                        // MediaScanner to scan that path; any exception from
                                                        // these steps is printed and the remaining steps are
                                                        // skipped.
                                                        File file = new File(music.url);
                                                        file.delete();
                                                        playlist.remove(music);
                                                        musicAdapter.notifyItemRemoved(position);
                                                        MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{music.url});
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            menu.showAt(view);
                                        }

                                        @Override
                                        public void onItemClick(Object item, int position) {
                                            RemotePlayerClient.getInstance().replacePlaylist(playlist);
                                            RemotePlayerClient.getInstance().playAt(position);
                                        }
                                    });
                                    searchRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                                    searchRecyclerView.setAdapter(musicAdapter);
                                } else {
                                    // Later queries in the same session reuse the adapter and only
                                    // swap its items.
                                    musicAdapter.setItems(playlist);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure only the loading overlay is hidden; the rows already
                            // shown stay as they were.
                            setLoadingVisible(false);
                        }
                    });
                    return true;
                }
            });
            // The watcher is added only on this path, which runs only while the tag is "menu"; the
            // tag is set to "search" above and goes back to "menu" only in resetSearch, which
            // removes the watcher, so it is added once per session.
            searchText.addTextChangedListener(searchTextWatcher);
            return;
        }
        // This tag is set by searchTextWatcher whenever the field holds text.
        if (searchIcon.getTag().equals("search_close")) {
            if (searchDisposable != null) {
                if (!searchDisposable.isDisposed()) {
                    searchDisposable.dispose();
                }
                searchDisposable = null;
            }
            setLoadingVisible(false);
            searchText.setText("");
            return;
        }
        if (searchIcon.getTag().equals("search")) {

        }
    }
    Disposable searchDisposable = null;
    AbstractListAdapter musicAdapter = null;

    /**
     * Switches the search icon between the search glyph for an empty field and the cancel glyph
     * for any text; the tag it sets decides what the next onSearch tap does.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str = editable.toString();
            if (str == null) {
                searchIcon.setTag("search");
                searchIcon.setImageResource(R.mipmap.ic_search_white);
                return;
            }
            if (str.length() == 0) {
                searchIcon.setTag("search");
                searchIcon.setImageResource(R.mipmap.ic_search_white);

                searchIcon.setTag("search");
                searchIcon.setImageResource(R.mipmap.ic_search_white);
                return;
            }
            searchIcon.setTag("search_close");
            searchIcon.setImageResource(R.mipmap.ic_cancel_white);
        }
    };


    /**
     * Loads the whole list stored under songlist id "0x0x0x0x0x0x0x0x" from DatabaseManager on
     * each call and compares ids with equals; a null song or an empty list gives false.
     */
    private boolean isFavorite(Music music) {

        if (music == null) {
            return false;
        }
        List list = DatabaseManager.getInstance().getMusicList(MainActivity.this, "0x0x0x0x0x0x0x0x");
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Music data = (Music) list.get(i);
                if (data.id.equals(music.id)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * The icon is switched before the database write, and the choice depends on what isFavorite
     * reads at that moment, so two taps add the song and then remove it again.
     */
    public void onFaverite(View view) {
        if (currentMusic != null) {
            if (isFavorite(currentMusic)) {
                favoriteButton.setImageResource(R.mipmap.ic_faverite_normal);
                DatabaseManager.getInstance().deleteMusic(this, "0x0x0x0x0x0x0x0x", currentMusic.id);
            } else {
                favoriteButton.setImageResource(R.mipmap.ic_faverite_pressed);
                DatabaseManager.getInstance().insertMusic(MainActivity.this, "0x0x0x0x0x0x0x0x", currentMusic);
            }
        } else {
            Toast.makeText(MainActivity.this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        }
    }


    public void onPrevious(View view) {
        if (currentMusic == null) {
            Toast.makeText(MainActivity.this, "Please click one song to play", Toast.LENGTH_SHORT).show();
            return;
        }
        RemotePlayerClient.getInstance().playPrevious();
    }

    public void onNext(View view) {
        if (currentMusic == null) {
            Toast.makeText(MainActivity.this, "Please click one song to play", Toast.LENGTH_SHORT).show();
            return;
        }
        RemotePlayerClient.getInstance().playNext();
    }

    public void onVisualizer(View view) {
        new EqualizerDialog(this).show();
    }

    public void onPlayingList(View view) {
        startActivity(new Intent(this, PlayinglistActivity.class));
    }

    /**
     * Takes the view returned by com.android.client.b.d(); if it is non-null it is taken out of
     * its current parent, since a View with a parent makes addView throw IllegalStateException,
     * and then becomes the only child of bannerContainer.
     */
    private Runnable bannerRefresher = new Runnable() {
        @Override
        public void run() {
            View banner = com.android.client.b.d();
            if (banner != null) {
                if (banner.getParent() != null) {
                    ViewGroup parent = (ViewGroup) banner.getParent();
                    // removeAllViews on the old parent clears all of that parent's children, not
                    // only this view.
                    parent.removeAllViews();
                }
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(banner);
                }

            }
        }
    };

    /**
     * Back first leaves search mode, if it is active, and only otherwise goes on to the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        if (menuIcon != null) {
            if (menuIcon.getTag().equals("search")) {
                resetSearch();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        currentProgressText = (TextView) findViewById(R.id.currentProgress);
        totalLengthText = (TextView) findViewById(R.id.totalLength);

        progressSeekBar = (SeekBar) findViewById(R.id.seekbar);
        titleText = (TextView) findViewById(R.id.title);
        subtitleText = (TextView) findViewById(R.id.subtitle);
        playingStateIcon = (ImageView) findViewById(R.id.playingState);
        playStateIcon = (ImageView) findViewById(R.id.playState);
        playModeIcon = (ImageView) findViewById(R.id.playMode);
        pageCover = (ImageView) findViewById(R.id.pageCover);
        blurBackground = (ImageView) findViewById(R.id.blurBackground);
        searchRecyclerView = (RecyclerView) findViewById(R.id.searchRecycler);
        loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
        bannerContainer = (FrameLayout) findViewById(R.id.bannerContainer);
        loadingLayout.setVisibility(View.GONE);


        equalizerIcon = (ImageView) findViewById(R.id.equalizer);
        menuIcon = (ImageView) findViewById(R.id.menu);
        // Both tags start as "menu", which is the state onSearch and onMenu treat as search mode
        // being off.
        menuIcon.setTag("menu");
        pageTitleText = (TextView) findViewById(R.id.pageTitle);
        searchText = (EditText) findViewById(R.id.searchText);
        searchIcon = (ImageView) findViewById(R.id.search);
        searchIcon.setTag("menu");
        favoriteButton = (ImageView) findViewById(R.id.faverite);
        visualizer = (BarVisualizer) findViewById(R.id.visualizerview_id);

        // Play/pause goes to the client; the icon's selected state changes later, when
        // onStateChanged reports the new state.
        playStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMusic == null) {
                    Toast.makeText(MainActivity.this, "Please click one song to play", Toast.LENGTH_SHORT).show();
                    return;
                }
                RemotePlayerClient.getInstance().togglePlayPause();
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only while playStateIcon is selected, which onStart and
                // onStateChanged keep in step with the "_music_playing_" state; a drag while
                // paused moves only the bar.
                if (playStateIcon == null || !playStateIcon.isSelected()) {
                    return;
                }
                int progress = seekBar.getProgress();
                RemotePlayerClient.getInstance().seekTo(progress);
            }
        });

        // init navigation header
        try {
            // The header is inflated with attachToRoot false and then added through addHeaderView;
            // if this throws, the header fields stay null, which is why updateNowPlaying checks
            // navHeaderImage before using them.
            View headerView = LayoutInflater.from(this).inflate(R.layout.layout_navigation_view, navigationView, false);
            navigationView.addHeaderView(headerView);
            timerStateText = (TextView) headerView.findViewById(R.id.timerState);
            navHeaderImage = (ImageView) headerView.findViewById(R.id.nav_header);
            songTitleText = (TextView) headerView.findViewById(R.id.song_tittle);
            songSubtitleText = (TextView) headerView.findViewById(R.id.song_subtittle);
            fadeStateText = (TextView) headerView.findViewById(R.id.fadeState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the rating dialog is shown on the second launch only
        if (PrefsUtils.getBoolean(this, "parse_1", true)) {
            PrefsUtils.put(this, "parse_1", Boolean.FALSE);
            return;
        }
        if (PrefsUtils.getBoolean(this, "parse_2", true)) {
            PrefsUtils.put(this, "parse_2", Boolean.FALSE);
            RatingDialog dialog = new RatingDialog(this);
            dialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Current song and play state are read again here because the callbacks are removed in
        // onStop, so changes made while stopped arrive only through this refresh.
        currentMusic = RemotePlayerClient.getInstance().getCurrentMusic();
        updateNowPlaying();
        if (RemotePlayerClient.getInstance().getPlayState().equals("_music_playing_")) {
            playStateIcon.setSelected(true);
            ((AnimationDrawable) playingStateIcon.getDrawable()).start();
            // The bar is attached to a Visualizer here only when playback is already running;
            // otherwise it waits for onAudioSessionChanged.
            visualizer.setVisualizer(getVisualizer(RemotePlayerClient.getInstance().getAudioSessionId()));
        } else {
            playStateIcon.setSelected(false);
            ((AnimationDrawable) playingStateIcon.getDrawable()).stop();
        }
        PlayerNotifier.getInstance().addListener(this);

        // A missing mode counts as cycle, so a fresh install shows the cycle icon.
        String mode = PrefsUtils.getString(this, "_music_mode_", "_music_mode_cycle_");
        if (mode.equals("_music_mode_cycle_")) {
            playModeIcon.setImageResource(R.mipmap.ic_cycle);
        } else if (mode.equals("_music_mode_single_")) {
            playModeIcon.setImageResource(R.mipmap.ic_single);
        } else if (mode.equals("_music_mode_random_")) {
            playModeIcon.setImageResource(R.mipmap.ic_random);
        }
        // Each tap moves cycle to random, random to single, and single back to cycle, saving the
        // new mode and sending it to the client; an unknown stored value leaves everything
        // unchanged.
        playModeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mode = PrefsUtils.getString(MainActivity.this, "_music_mode_", "_music_mode_cycle_");
                if (mode.equals("_music_mode_cycle_")) {
                    playModeIcon.setImageResource(R.mipmap.ic_random);
                    PrefsUtils.put(MainActivity.this, "_music_mode_", "_music_mode_random_");
                    RemotePlayerClient.getInstance().setPlayMode("_music_mode_random_");

                } else if (mode.equals("_music_mode_single_")) {
                    playModeIcon.setImageResource(R.mipmap.ic_cycle);
                    PrefsUtils.put(MainActivity.this, "_music_mode_", "_music_mode_cycle_");
                    RemotePlayerClient.getInstance().setPlayMode("_music_mode_cycle_");
                } else if (mode.equals("_music_mode_random_")) {
                    playModeIcon.setImageResource(R.mipmap.ic_single);
                    PrefsUtils.put(MainActivity.this, "_music_mode_", "_music_mode_single_");
                    RemotePlayerClient.getInstance().setPlayMode("_music_mode_single_");
                }
            }
        });
        try {
            // timeout is in milliseconds and is cut to whole minutes, so 150000 shows 2 minutes
            // and any timeout under 60000 shows the "not open" text.
            int duration = (int) (SleepTimer.getInstance().timeout / 60L / 1000L);
            if (duration == 0) {
                timerStateText.setText(R.string.not_open);
            } else {
                timerStateText.setText(String.format(getString(R.string.time_lock_preview), duration));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            // The fade duration is stored in milliseconds and shown in whole seconds by integer
            // division, so 2500 shows as 2; zero or a negative value shows "not open".
            int duration = PrefsUtils.getInt(this, "_key_music_fade_duration_");
            if (duration <= 0) {
                fadeStateText.setText(R.string.not_open);
            } else {
                fadeStateText.setText(String.format(getString(R.string.fade_time), duration / 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing before posting keeps repeated onStart calls from queuing the refresher twice.
        MainHandler.getInstance().removeCallbacks(bannerRefresher);
        MainHandler.getInstance().post(bannerRefresher);

        PlayerListeners playerListeners = PlayerListeners.getInstance();
        // The listeners list is a public field, so duplicates are avoided here by checking
        // contains before adding.
        if (!playerListeners.listeners.contains(this)) {
            playerListeners.listeners.add(this);
        }

        if (visualizer != null) {
            visualizer.show();
        }

        if (!isFavorite(currentMusic)) {
            favoriteButton.setImageResource(R.mipmap.ic_faverite_normal);
        } else {
            favoriteButton.setImageResource(R.mipmap.ic_faverite_pressed);
        }
    }

    /**
     * Undoes each registration made in onStart so no callbacks or banner refresh reach the stopped
     * activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        PlayerListeners.getInstance().listeners.remove(this);
        PlayerNotifier.getInstance().removeListener(this);
        MainHandler.getInstance().removeCallbacks(bannerRefresher);
        if (visualizer != null) {
            visualizer.hide();
        }
    }

    @Override
    public void onDestroy() {
        if (visualizer != null) {
            visualizer.release();
        }
        // The bar releases only the Visualizer it shows; the cached ones of earlier sessions are
        // released here.
        for (Object cached : visualizerCache.values()) {
            ((Visualizer) cached).release();
        }
        // Clearing after release keeps getVisualizer from handing out a released instance.
        visualizerCache.clear();
        // Leaving search mode here also disposes any query still running.
        if (menuIcon != null && menuIcon.getTag().equals("search")) {
            resetSearch();
        }

        if (navigationView != null) {
            navigationView.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * Does nothing while currentMusic is null, so the previous song's details stay on screen.
     */
    private void updateNowPlaying() throws NullPointerException {
        if (currentMusic != null) {
            titleText.setText(currentMusic.title);
            subtitleText.setText(currentMusic.author);

            ImageLoader.loadImage(pageCover.getContext(), pageCover, currentMusic.pic);
            ImageLoader.loadBlurredImage(blurBackground.getContext(), blurBackground, currentMusic.pic);
            // The drawer header views are null if inflating them failed in onCreate.
            if (navHeaderImage != null) {
                ImageLoader.loadImage(navHeaderImage.getContext(), navHeaderImage, currentMusic.pic);
                songSubtitleText.setText(currentMusic.author);
                songTitleText.setText(currentMusic.title);
            }

            if (!isFavorite(currentMusic)) {
                favoriteButton.setImageResource(R.mipmap.ic_faverite_normal);
            } else {
                favoriteButton.setImageResource(R.mipmap.ic_faverite_pressed);
            }
        }
    }

    /**
     * Shows the remaining time as minutes:seconds with the seconds padded to two digits, so 125000
     * ms shows "2:05"; minutes are not capped, so 3720000 ms shows "62:00".
     */
    @Override
    public void updateTimerText(long millis) {
        if (millis == 0) {
            timerStateText.setText(R.string.not_open);
        } else {
            int minutes = (int) (millis / 1000 / 60);
            int seconds = (int) (millis / 1000 % 60);
            String secondStr = seconds < 10 ? ("0" + String.valueOf(seconds)) : String.valueOf(seconds);
            timerStateText.setText(String.valueOf(minutes) + ":" + secondStr);
        }
    }

    @Override
    public void onTimeUp() {
        // Pauses only when playing, since togglePlayPause from a paused state would start playback
        // instead.
        if (RemotePlayerClient.getInstance().getPlayState().equals("_music_playing_")) {
            RemotePlayerClient.getInstance().togglePlayPause();
        }
        timerStateText.setText(R.string.not_open);
    }

    @Override
    public void onProgressChanged(final int progress, final int max) {
        // The seek bar and the two texts are updated inside a runnable posted to MainHandler; max
        // becomes the bar's range and both numbers go to AppUtils.formatTime.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (progressSeekBar != null) {
                    progressSeekBar.setMax(max);
                    progressSeekBar.setProgress(progress);
                }
                if (totalLengthText != null) {
                    totalLengthText.setText(AppUtils.formatTime(max));
                }
                if (currentProgressText != null) {
                    currentProgressText.setText(AppUtils.formatTime(progress));
                }
            }
        });
    }

    @Override
    public void onStateChanged(final String state) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any state other than "_music_playing_" is shown as not playing.
                    if (state.equals("_music_playing_")) {
                        if (playStateIcon != null) {
                            playStateIcon.setSelected(true);
                        }
                        ((AnimationDrawable) playingStateIcon.getDrawable()).start();
                    } else {
                        if (playStateIcon != null) {
                            playStateIcon.setSelected(false);
                        }
                        ((AnimationDrawable) playingStateIcon.getDrawable()).stop();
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
                    // currentMusic is written inside the posted runnable, so it changes together
                    // with the views that updateNowPlaying fills.
                    currentMusic = music;
                    updateNowPlaying();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private VisualizerView currentVisualizer = null;


    @Override
    public void onAudioSessionChanged(final int sessionId) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A session id of -1 carries nothing to attach, so it is skipped.
                if (sessionId == -1) {
                    return;
                }
                if (visualizer != null) {
                    // The bar is switched to the cached Visualizer of the new session, or a new
                    // one is created for it.
                    visualizer.setVisualizer(getVisualizer(sessionId));
                }
            }
        });
    }

    /**
     * Keys are Integer session ids and values are Visualizer objects; entries are added only by
     * getVisualizer.
     */
    private Map visualizerCache = new HashMap();

    /**
     * One Visualizer is kept per key, so repeated calls with the same number reuse the instance
     * instead of constructing another. Entries are released and removed only in onDestroy. The int
     * key is autoboxed to Integer for the map.
     */
    private Visualizer getVisualizer(int sessionId) {
        Visualizer visualizer = null;
        if (visualizerCache.containsKey(sessionId)) {
            visualizer = (Visualizer) visualizerCache.get(sessionId);
        } else {
            visualizer = new Visualizer(sessionId);
            visualizerCache.put(sessionId, visualizer);
        }

        return visualizer;
    }

    /**
     * This restores the normal toolbar: both icon tags go back to "menu", the search views are
     * hidden, a search in flight is cancelled, and the result adapter is detached and cleared.
     */
    private void resetSearch() {
        // Disposing first keeps a late result from filling the list after it has been hidden.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        menuIcon.setTag("menu");
        menuIcon.setImageResource(R.drawable.ic_menu);

        searchIcon.setTag("menu");
        searchIcon.setImageResource(R.drawable.ic_search);
        pageTitleText.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.GONE);
        searchRecyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        equalizerIcon.setVisibility(View.VISIBLE);
        // The adapter is detached before it is cleared and dropped, so the RecyclerView no longer
        // holds it when the next session builds a new one.
        searchRecyclerView.setAdapter(null);
        // The watcher is removed before the text is cleared; otherwise setText("") would run
        // afterTextChanged and set searchIcon's tag to "search" after it was just reset to "menu",
        // so onSearch could not enter search mode again.
        searchText.removeTextChangedListener(searchTextWatcher);
        searchText.setText("");
        if (musicAdapter != null) {
            musicAdapter.clear();
            musicAdapter = null;
        }
    }

    /**
     * Null-checked so it can run from a search callback after loadingLayout is unavailable.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds currentMusic to the songlist chosen in SonglistSelectDialog and tells
     * DataChangeNotifier listeners; cancelling leads to an InputDialog that creates a new, empty
     * songlist instead, after the same null or empty name check as the search menu.
     */
    public void onOverflow(View view) {
        new SonglistSelectDialog(this).setListener(new DialogListener() {
            @Override
            public void onConfirm(Object object) {
                Songlist songlist = (Songlist) object;
                DatabaseManager.getInstance().insertMusic(App.getInstance(), songlist.id, currentMusic);
                Log.e("ssssss", songlist.id);
                DataChangeNotifier.getInstance().notifyChanged();
            }

            @Override
            public void onCancel() {
                new InputDialog(MainActivity.this).setListener(new DialogListener() {
                    @Override
                    public void onConfirm(Object object) {
                        String name = (String) object;
                        if (name == null) {
                            showToast(R.string.playlist_not_null);
                        } else {
                            if (name.length() == 0) {
                                showToast(R.string.playlist_not_null);
                            } else {
                                DatabaseManager.getInstance().insertSonglist(App.getInstance(), AppUtils.randomString(), name);
                                DataChangeNotifier.getInstance().notifyChanged();
                                DataChangeNotifier.getInstance().notifyChanged();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        }).show();
    }
}
