/*
 * Wraps one MediaPlayer and fades its volume in and out, reporting state, progress and audio
 * session to a PlayerListener, while a subclass decides what happens when a song ends. load
 * installs error, completion and prepared callbacks, hands the file descriptor to the player and
 * prepares it in the background; onPrepared calls play. play sets playing and posts the fade-in,
 * which starts the player as the ramp begins, plus a one-second progress loop on MainHandler. stop
 * clears the callbacks and playing and posts the fade-out, which stops the player at the end only
 * if playing is still false.
 */
package com.elribex.music.player.player.e_player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.animation.LinearInterpolator;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.util.MainHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public abstract class BasePlayer {

    /**
     * Read by the fade animators at their start and end, not when they are posted.
     * Animator.cancel() also runs onAnimationEnd, so when play() cancels a running fade-out, this
     * flag is what keeps that fade-out from stopping the player.
     */
    boolean playing = false;

    protected MediaPlayer mediaPlayer = null;

    /**
     * In milliseconds; with 0 each animator jumps straight to its end volume.
     */
    protected long fadeDuration = 0;

    protected PlayerListener listener = null;

    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * On first use this creates the player; later it stops it, drops its callbacks and resets it
     * to idle so a new data source can be set. stop() can throw when the player was never
     * prepared, so that is caught. From the constructor, listener is still null, so the first
     * session id reaches no one.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.reset();
        }
        if (listener != null) {
            listener.onAudioSessionChanged(mediaPlayer.getAudioSessionId());
        }
    }

    /**
     * Ramps the volume linearly from 0 to 1 over fadeDuration, so with 1000 ms the volume is 0.5
     * after 500 ms. The player is started as the ramp begins, so sound starts near silence.
     */
    private Runnable fadeInTask = new Runnable() {
        @Override
        public void run() {
            // A fade-in or fade-out still running is cancelled first so two animators never write
            // the volume at once.
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
                fadeInAnimator = null;
            }
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                fadeOutAnimator.cancel();
            }
            fadeInAnimator = ValueAnimator.ofFloat(0, 1);
            fadeInAnimator.setInterpolator(new LinearInterpolator());
            fadeInAnimator.setDuration(fadeDuration);
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float volume = (float) animation.getAnimatedValue();
                    // If the player cannot take a volume, the ramp is cancelled instead of failing
                    // on every frame.
                    try {
                        mediaPlayer.setVolume(volume, volume);
                    } catch (Exception e) {
                        animation.cancel();
                    }
                }
            });
            fadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // playing is checked again because stop() may have run between posting this
                    // task and the animator starting.
                    if (playing) {
                        mediaPlayer.start();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeInAnimator.start();
        }
    };

    /**
     * Mirror of the fade-in: the volume goes from 1 to 0, and the player is stopped only when the
     * ramp ends.
     */
    private Runnable fadeOutTask = new Runnable() {
        @Override
        public void run() {
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                fadeOutAnimator.cancel();
                fadeOutAnimator = null;
            }
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
            }
            fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
            fadeOutAnimator.setInterpolator(new LinearInterpolator());
            fadeOutAnimator.setDuration(fadeDuration);
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float volume = (float) animation.getAnimatedValue();
                    try {
                        mediaPlayer.setVolume(volume, volume);
                    } catch (Exception e) {
                        animation.cancel();
                    }
                }
            });
            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // Also reached when a fade-in cancels this ramp; play() has set playing by
                        // then, so the player keeps running at the fade-in's volume.
                        if (mediaPlayer.isPlaying() && !playing) {
                            mediaPlayer.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            fadeOutAnimator.start();
        }
    };

    ValueAnimator fadeOutAnimator = null;

    ValueAnimator fadeInAnimator = null;

    /**
     * Posts position and duration in milliseconds to the listener, then reposts itself every 1000
     * ms. It runs until cancelProgressUpdates removes it.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            MainHandler.getInstance().postDelayed(progressTask, 1000);
        }
    };

    public BasePlayer() {
        initPlayer();
    }

    //开启进度更新
    public final void play() throws NullPointerException {
        playing = true;
        MainHandler.getInstance().post(fadeInTask);
        if (listener != null) {
            listener.onStateChanged("_music_playing_");
        }
        cancelProgressUpdates();
        MainHandler.getInstance().post(progressTask);
    }

    /**
     * PlayerController calls reset() before this, so the player is idle for setDataSource.
     * Preparation finishes on a callback, and onPrepared then starts playback through play().
     */
    public final void load(String url) throws NullPointerException {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackEnded();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and the song ends only once.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackEnded();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                BasePlayer.this.play();
            }
        });
        // With a descriptor source, the stream can be closed once setDataSource returns; it is
        // closed on failure too.
        try (FileInputStream is = new FileInputStream(url)) {
            mediaPlayer.setDataSource(is.getFD());
            mediaPlayer.prepareAsync();
        } catch (FileNotFoundException e) {
            // A missing file is reported as stopped rather than leaving the last state shown.
            stop(true);
            e.printStackTrace();
        } catch (RuntimeException e) {
            BasePlayer.this.onPlaybackEnded();
            e.printStackTrace();
        } catch (Exception e) {
            stop(true);
            e.printStackTrace();
        }
    }

    //停止进度更新
    public final void pause() throws NullPointerException {
        // Pauses at once without a fade and leaves playing true.
        cancelProgressUpdates();
        mediaPlayer.pause();
        if (listener != null) {
            listener.onStateChanged("_music_paused_");
        }
    }

    /**
     * changeState false skips the stopped notice, as PlayerController does while the other player
     * loads the next song. The player itself stops only after fadeDuration, when the fade-out
     * ends.
     */
    public final void stop(boolean changeState) throws NullPointerException {
        cancelProgressUpdates();
        try {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        this.playing = false;
        MainHandler.getInstance().post(fadeOutTask);
        if (changeState) {
            if (listener != null) {
                listener.onStateChanged("_music_stopped_");
            }
        }
    }

    public final void seekTo(int progress) {
        // Seeks are applied only while the player is playing; when paused they are dropped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(progress);
        }
    }

    public final void reset() {
        initPlayer();
    }

    public final int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        // -1 is returned after release(), when no player exists.
        return -1;
    }

    /**
     * After this mediaPlayer is null; reset() creates a new player through initPlayer.
     */
    public final void release() {
        cancelProgressUpdates();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public final void notifyMusic(Music music) {
        if (listener != null) {
            listener.onMusicChanged(music);
        }
    }

    public final void setFadeDuration(long duration) {
        this.fadeDuration = duration;
    }

    /**
     * Called on completion, on a reported playback error, and when load fails with a
     * RuntimeException.
     */
    protected abstract void onPlaybackEnded();

    private void cancelProgressUpdates() {
        MainHandler.getInstance().removeCallbacks(progressTask);
    }
}
