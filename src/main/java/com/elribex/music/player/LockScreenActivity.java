/*
 * Runs a lock-screen player that shows the clock, the current track over a blurred cover,
 * progress, play mode and a favourite toggle, and passes button taps to RemotePlayerClient. The
 * clock is refreshed by a time-tick receiver, and the player state comes from PlayerNotifier; both
 * are registered in onStart and removed in onStop, and onStart first reads the current track,
 * state and mode so the screen starts out correct. The play mode is stored in preferences under
 * "_music_mode_" and each tap rotates it. Favourites are the music list stored under the id
 * "0x0x0x0x0x0x0x0x", which onFaverite toggles and updateMusicInfo reads. Dragging the window to
 * the right fades it out and dismisses it past half the screen width.
 */
package com.elribex.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.player.PlayerNotifier;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.AppUtils;
import com.elribex.music.player.util.DisplayUtils;
import com.elribex.music.player.util.ImageLoader;
import com.elribex.music.player.util.MainHandler;
import com.elribex.music.player.util.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Lock-screen music player
 */
public class LockScreenActivity extends BaseActivity implements View.OnTouchListener,
        PlayerNotifier.PlayerListener {

    private TextView hourView;
    private TextView dateView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView blurBackground;
    ImageView playStateView;
    ImageView playModeView;
    private ImageView favoriteView;
    private TextView currentProgressView;
    private TextView totalLengthView;
    private SeekBar progressBar;

    /**
     * Created on first use and reused; updateTime changes its pattern before each format.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * X position of the last ACTION_DOWN, used as the origin of the swipe distance.
     */
    private float touchStartX = 0;
    /**
     * Measured once in onCreate; half of it is the dismiss threshold in onTouch.
     */
    private int screenWidth = 0;

    /**
     * Swipe to dismiss attributes
     */
    private boolean swipeDismissed = false;

    /**
     * Track on screen; null until the player reports one, which disables onFaverite.
     */
    private Music currentMusic = null;

    /**
     * Time tick broadcast receiver, update lock-screen time
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the minute tick triggers a clock update; any other action is ignored.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                updateTime();
            }
        }
    };

    public void onPrevious(View v) {
        // Changes track only; the new track arrives through onMusicChanged.
        RemotePlayerClient.getInstance().playPrevious();
    }

    public void onNext(View v) {
        RemotePlayerClient.getInstance().playNext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        // All views are looked up once; the player callbacks still null-check some of them because
        // they run later through a posted task.
        hourView = (TextView) findViewById(R.id.timeHour);
        dateView = (TextView) findViewById(R.id.timeDate);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        blurBackground = (ImageView) findViewById(R.id.blurBackground);
        playStateView = (ImageView) findViewById(R.id.playState);
        playModeView = (ImageView) findViewById(R.id.playMode);
        favoriteView = (ImageView) findViewById(R.id.faverite);
        currentProgressView = (TextView) findViewById(R.id.currentProgress);
        totalLengthView = (TextView) findViewById(R.id.totalLength);
        progressBar = (SeekBar) findViewById(R.id.seekbar);

        //Listeners
        playStateView.setOnClickListener(v -> {
            // Only asks the player to toggle; the icon follows when onStateChanged fires.
            RemotePlayerClient.getInstance().togglePlayPause();
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is sent only while the play icon is selected, so dragging while paused
                // moves the bar without seeking.
                if (playStateView != null && playStateView.isSelected()) {
                    RemotePlayerClient.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });

        // Read once, so a later width change does not move the dismiss threshold.
        screenWidth = DisplayUtils.getScreenWidth(this);
        // Touches on the whole window go to onTouch, which moves the window itself.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Draws the clock now, since the tick only fires when the next minute starts.
        updateTime();

        /**
         * Register time tick broadcast receiver
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered here and unregistered in onStop, so the pair stays balanced in each visible
        // period.
        registerReceiver(timeTickReceiver, filter);

        // A missing preference counts as cycle; an unknown stored value leaves the icon as it is.
        String playMode = PrefsUtils.getString(this, "_music_mode_", "_music_mode_cycle_");
        if (playMode.equals("_music_mode_cycle_")) {
            playModeView.setImageResource(R.mipmap.ic_cycle);
        } else if (playMode.equals("_music_mode_single_")) {
            playModeView.setImageResource(R.mipmap.ic_single);
        } else if (playMode.equals("_music_mode_random_")) {
            playModeView.setImageResource(R.mipmap.ic_random);
        }
        // Each tap rotates the mode cycle → random → single → cycle, updating the icon, the stored
        // preference and the remote player together.
        playModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read again at tap time rather than kept from onStart, so each tap
                // moves on from the stored value.
                String playMode = PrefsUtils.getString(LockScreenActivity.this, "_music_mode_", "_music_mode_cycle_");
                if (playMode.equals("_music_mode_cycle_")) {
                    playModeView.setImageResource(R.mipmap.ic_random);
                    PrefsUtils.put(LockScreenActivity.this, "_music_mode_", "_music_mode_random_");
                    RemotePlayerClient.getInstance().setPlayMode("_music_mode_random_");
                } else if (playMode.equals("_music_mode_single_")) {
                    playModeView.setImageResource(R.mipmap.ic_cycle);
                    PrefsUtils.put(LockScreenActivity.this, "_music_mode_", "_music_mode_cycle_");
                    RemotePlayerClient.getInstance().setPlayMode("_music_mode_cycle_");
                } else if (playMode.equals("_music_mode_random_")) {
                    playModeView.setImageResource(R.mipmap.ic_single);
                    PrefsUtils.put(LockScreenActivity.this, "_music_mode_", "_music_mode_single_");
                    RemotePlayerClient.getInstance().setPlayMode("_music_mode_single_");
                }
            }
        });

        // Catches up on a track change missed while stopped, before the listener is added below.
        currentMusic = RemotePlayerClient.getInstance().getCurrentMusic();
        updateMusicInfo();
        if (RemotePlayerClient.getInstance().getPlayState().equals("_music_playing_")) {
            playStateView.setSelected(true);
        } else {
            playStateView.setSelected(false);
        }

        //Add listener
        PlayerNotifier.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes the receiver and listener registration made in onStart.
        unregisterReceiver(timeTickReceiver);
        //Remove listener
        PlayerNotifier.getInstance().removeListener(this);
    }

    /**
     * Update time display
     */
    private void updateTime() {
        // Lazy creation; one instance serves both the time and the date.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat();
        }

        // Lowercase hh is the 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
        dateFormat.applyPattern("hh:mm");
        hourView.setText(dateFormat.format(System.currentTimeMillis()));

        // Month abbreviation then day and year, for example "Mar 07, 2021" style, in the default
        // locale.
        dateFormat.applyPattern("MMM dd, yyyy");
        dateView.setText(dateFormat.format(System.currentTimeMillis()));
    }

    /**
     * Toggles the current track in the favourites list, matching by id.
     */
    public void onFaverite(View v) {
        if (currentMusic != null) {
            boolean contained = false;
            List<Music> musicList = DatabaseManager.getInstance().getMusicList(LockScreenActivity.this, "0x0x0x0x0x0x0x0x");
            // Stops at the first matching id; an empty list means the track is added.
            if (musicList.size() > 0) {
                for (int i = 0; i < musicList.size(); i++) {
                    if (musicList.get(i).id.equals(currentMusic.id)) {
                        contained = true;
                        break;
                    }
                }
            }

            // The icon is set before the database write, so it shows the new state right away.
            if (contained) {
                favoriteView.setImageResource(R.mipmap.ic_faverite_normal);
                DatabaseManager.getInstance().deleteMusic(LockScreenActivity.this, "0x0x0x0x0x0x0x0x", this.currentMusic.id);
            } else {
                favoriteView.setImageResource(R.mipmap.ic_faverite_pressed);
                DatabaseManager.getInstance().insertMusic(LockScreenActivity.this, "0x0x0x0x0x0x0x0x", this.currentMusic);
            }
        } else {
            // Without a current track there is nothing to add or remove.
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the title, artist, background and heart for the current track; a null track
     * changes nothing.
     */
    private void updateMusicInfo() throws NullPointerException {
        if (currentMusic != null) {
            titleView.setText(currentMusic.title);
            subtitleView.setText(currentMusic.author);
            ImageLoader.loadImage(blurBackground.getContext(), blurBackground, currentMusic.pic);
            // The heart shows whether this song is in the favourites list, as onFaverite matches it.
            boolean contained = false;
            // Checks the whole list without stopping early, OR-ing each id match into contained.
            for (Music music : DatabaseManager.getInstance().getMusicList(this, "0x0x0x0x0x0x0x0x")) {
                contained |= music.id.equals(currentMusic.id);
            }
            favoriteView.setImageResource(contained ? R.mipmap.ic_faverite_pressed : R.mipmap.ic_faverite_normal);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a rightward drag moves the window; the touch is never consumed, so child views
        // still get their events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                // Records where the drag starts; all later distances are measured from here.
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE: { // 按住移动
                float x = event.getX();
                // Leftward or zero movement is ignored, leaving the window where it is.
                if (x > touchStartX) {
                    float delta = x - touchStartX;
                    v.setTranslationX(delta);
                    // Opacity drops by 0.1 per 100 px dragged; for example, a 300 px drag gives
                    // alpha 0.7.
                    v.setAlpha(1.0f - (delta / 1000f));
                    // Integer half of the screen width; on a 1080 px screen the window is
                    // dismissed once the drag passes 540 px, at about alpha 0.46.
                    if (delta > screenWidth / 2) {
                        swipeDismissed = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        // Dragging back under the threshold clears the flag, so releasing then
                        // snaps the window back.
                        swipeDismissed = false;
                    }
                }
            }
            // Ends the move case so it does not fall through into the release handling.
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel without a dismiss, opacity and offset are restored; a
                // dismissed window is left as it is while it slides out.
                if (!swipeDismissed) {
                    v.setAlpha(1.0f);
                    v.setTranslationX(0.0f);
                }
                break;
        }
        return false;
    }

    @Override
    public void onAudioSessionChanged(int sessionId) {
    }

    @Override
    public void onProgressChanged(final int playedTime, final int duration) {
        // Progress is posted through MainHandler, and each view is null-checked before use.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // The maximum is set before the progress so the position is placed against the
                    // new duration.
                    progressBar.setMax(duration);
                    progressBar.setProgress(playedTime);
                }

                if (totalLengthView != null) {
                    totalLengthView.setText(AppUtils.formatTime(duration));
                }

                if (currentProgressView != null) {
                    currentProgressView.setText(AppUtils.formatTime(playedTime));
                }
            }
        });
    }

    @Override
    public void onStateChanged(final String playState) {
        // Only "_music_playing_" selects the play-state icon; any other state clears it.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (playState.equals("_music_playing_")) {
                    if (playStateView != null) {
                        playStateView.setSelected(true);
                    }
                } else {
                    if (playStateView != null) {
                        playStateView.setSelected(false);
                    }
                }
            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        // The current track and the heart are updated together inside the posted task.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentMusic = music;
                    updateMusicInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
