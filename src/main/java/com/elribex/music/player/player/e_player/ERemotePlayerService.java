/*
 * Runs a bound playback service. onBind hands out a Bridge stub whose methods act on one
 * PlayerController holding the queue, current index, play mode and two BasePlayer engines. Both
 * engines report to one shared listener, which records the play state and relays state, progress,
 * track and session events to every registered remote listener through broadcastEvent. A new audio
 * session also rebuilds the bass boost, equalizer and reverb controllers. When either engine
 * finishes a track, the controller moves to the next one. Until onCreate runs, and again after
 * onDestroy, playlistState is null and the queue and playback calls do nothing.
 */
package com.elribex.music.player.player.e_player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.elribex.music.player.Bridge;
import com.elribex.music.player.IMusicPlayListener;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.PlayNannyService;
import com.elribex.music.player.util.MainHandler;
import com.elribex.music.player.util.PrefsUtils;
import com.elribex.music.player.util.effect.BassBoostController;
import com.elribex.music.player.util.effect.EqualizerConfig;
import com.elribex.music.player.util.effect.EqualizerController;
import com.elribex.music.player.util.effect.ReverbController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ERemotePlayerService extends Service {
    /**
     * Each method copies playlistState into a local after a null check, because onDestroy sets the
     * field to null and calls after that must do nothing.
     */
    private Bridge.Stub binder = new Bridge.Stub() {
        @Override
        public final void setPlayList(List list) throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                ArrayList newList = (ArrayList) list;
                // A null or empty list leaves the queue as it was rather than clearing it. A
                // non-empty one replaces the contents, but currentIndex and the playing track
                // stay, so the index may now name a different song.
                if (newList != null && newList.size() != 0) {
                    playerController.playlist.clear();
                    playerController.playlist.addAll(newList);
                }
            }
        }

        @Override
        public final List getMusicList() throws RemoteException {
            if (playlistState != null) {
                // Returns a copy, so in-process callers cannot change the queue through it.
                return new ArrayList(playlistState.playlist);
            }
            return null;
        }

        @Override
        public final void playAt(int index) throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                if (playerController.playlist != null && playerController.playlist.size() != 0
                        && index >= 0 && index < playerController.playlist.size()) {
                    playerController.currentIndex = index;
                    playerController.play((Music) playerController.playlist.get(playerController.currentIndex));
                }
            }
        }

        @Override
        public final void playPrevious() throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                if (playerController.playlist != null && playerController.playlist.size() != 0) {
                    if (playerController.playMode.equals("_music_mode_cycle_")) {
                        // Cycle mode clamps rather than wraps: from index 0 this gives -1, which
                        // resets to 0 and replays the first song.
                        playerController.currentIndex = playerController.currentIndex - 1;
                        if (playerController.currentIndex < 0) {
                            playerController.currentIndex = 0;
                        }
                        playerController.play((Music) playerController.playlist.get(playerController.currentIndex));
                    } else if (playerController.playMode.equals("_music_mode_single_")) {
                        // -1 means there is no current track, and single mode then plays nothing.
                        // A removal can leave the index just past the end; it wraps to the first.
                        if (playerController.currentIndex >= playerController.playlist.size()) {
                            playerController.currentIndex = 0;
                        }
                        if (playerController.currentIndex != -1) {
                            playerController.play((Music) playerController.playlist.get(playerController.currentIndex));
                        }
                    } else if (playerController.playMode.equals("_music_mode_random_")) {
                        // Random mode picks any index from 0 to size-1, which may be the song
                        // already playing.
                        playerController.currentIndex = playerController.random.nextInt(playerController.playlist.size());
                        playerController.play((Music) playerController.playlist.get(playerController.currentIndex));
                    }
                }
            }
        }

        @Override
        public final void playNext() throws RemoteException {
            if (playlistState != null) {
                playlistState.playNext();
            }
        }

        @Override
        public final void togglePlayPause() throws RemoteException {
            if (playState != null) {
                if (playState.equals("_music_playing_")) {
                    if (playlistState != null) {
                        PlayerController playerController = playlistState;
                        // Id 1 selects playerOne and id 2 selects playerTwo; any other id leaves
                        // both engines untouched.
                        if (playerController.activePlayerId == 1) {
                            if (playerController.playerOne != null) {
                                playerController.playerOne.pause();
                            }
                        } else if (playerController.activePlayerId != 2) {
                        } else {
                            if (playerController.playerTwo != null) {
                                playerController.playerTwo.pause();
                            }
                        }
                    }
                } else if (playState.equals("_music_paused_")) {
                    if (playlistState != null) {
                        PlayerController playerController2 = playlistState;
                        if (playerController2.activePlayerId == 1) {
                            if (playerController2.playerOne != null) {
                                playerController2.playerOne.play();
                            }
                        } else if (playerController2.activePlayerId != 2) {
                        } else {
                            if (playerController2.playerTwo != null) {
                                playerController2.playerTwo.play();
                            }
                        }
                    }
                } else if (playState.equals("_music_stopped_") && playlistState != null) {
                    // Routed through playAt, so an index of -1 or one out of range is
                    // rejected there.
                    playAt(playlistState.currentIndex);
                }
            }
        }

        @Override
        public final void seekTo(int position) throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                if (playerController.activePlayerId == 1) {
                    if (playerController.playerOne != null) {
                        playerController.playerOne.seekTo(position);
                    }
                } else if (playerController.activePlayerId != 2) {
                } else {
                    if (playerController.playerTwo != null) {
                        playerController.playerTwo.seekTo(position);
                    }
                }
            }
        }

        @Override
        public final void stop() throws RemoteException {
            if (playlistState != null) {
                playlistState.stop();
            }
        }

        @Override
        public final Music getCurrentMusic() throws RemoteException {
            try {
                if (playlistState != null) {
                    return playlistState.currentMusic;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public final String getPlayState() throws RemoteException {
            return playState;
        }

        @Override
        public final void setPlayMode(String mode) throws RemoteException {
            if (playlistState != null) {
                // Stored as the play mode. Playing the previous or next song recognises only the cycle, single and random
                // strings, and does nothing for any other value.
                playlistState.playMode = mode;
            }
        }

        @Override
        public final void removeMusic(Music music) throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                if (music != null) {
                    try {
                        Iterator it = playerController.playlist.iterator();
                        while (it.hasNext()) {
                            if (((Music) it.next()).id.equals(music.id)) {
                                it.remove();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public final void clearPlaylist() throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                if (playerController.playlist.size() > 0) {
                    playerController.playlist.clear();
                    playerController.stop();
                }
            }
        }

        @Override
        public final List getUpcomingCovers() throws RemoteException {
            return null;
        }

        @Override
        public final void addNextMusic(Music music) throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                try {
                    if (playerController.playlist.size() > 0) {
                        playerController.playlist.add(playerController.currentIndex + 1, music);
                    } else {
                        playerController.playlist.add(music);
                        playerController.play(music);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void addMusic(Music music) throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                if (playerController.playlist.size() > 0) {
                    playerController.playlist.add(music);
                } else {
                    playerController.playlist.add(music);
                    playerController.play(music);
                }
            }
        }

        @Override
        public final void addToPlayList(List list) throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                try {
                    if (playerController.playlist.size() > 0) {
                        playerController.playlist.addAll(list);
                    } else {
                        playerController.playlist.addAll(list);
                        playerController.play((Music) list.get(0));
                    }
                } catch (Exception e) {
                    // failures here are ignored
                }
            }
        }

        @Override
        public final int getAudioSessionId() throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                if (playerController.activePlayerId == 1) {
                    if (playerController.playerOne != null) {
                        return playerController.playerOne.getAudioSessionId();
                    }
                } else if (playerController.activePlayerId == 2 && playerController.playerTwo != null) {
                    return playerController.playerTwo.getAudioSessionId();
                }
            }
            return -1;
        }

        @Override
        public final void setFadeDuration(long duration) throws RemoteException {
            if (playlistState != null) {
                PlayerController playerController = playlistState;
                if (playerController.playerOne != null) {
                    playerController.playerOne.setFadeDuration(duration);
                }
                if (playerController.playerTwo != null) {
                    playerController.playerTwo.setFadeDuration(duration);
                }
            }
        }

        @Override
        public final void addListener(IMusicPlayListener listener) throws RemoteException {
            if (listener != null) {
                listeners.register(listener);
            }
        }

        @Override
        public final void removeListener(IMusicPlayListener listener) throws RemoteException {
            if (listener != null) {
                listeners.unregister(listener);
            }
        }
    };
    /**
     * Remote callbacks, walked by broadcastEvent between beginBroadcast and finishBroadcast.
     */
    private RemoteCallbackList listeners = new RemoteCallbackList();
    private BasePlayer primaryEngine = null;
    private BasePlayer secondaryEngine = null;
    /**
     * Index 0 becomes playerOne and index 1 becomes playerTwo of the controller.
     */
    private BasePlayer[] engines = null;
    /**
     * Null before onCreate and after onDestroy; the binder methods and onPlaybackEnded check for
     * this.
     */
    PlayerController playlistState = null;
    /**
     * Holds the last state string an engine reported, and starts as stopped.
     */
    private String playState = "_music_stopped_";
    /**
     * Created on the first initEqualizer call and reused for later sessions.
     */
    private EqualizerConfig equalizer = null;
    /**
     * Shared by both engines, so events from either one, active or not, reach remote listeners
     * under the same type codes.
     */
    private PlayerListener engineListener = new PlayerListener() {
        @Override
        public final void onMusicChanged(Music music) {
            ERemotePlayerService.this.broadcastEvent(2, null, -1, -1, music, -1);
        }

        @Override
        public final void onStateChanged(String state) {
            // Stored before broadcasting, so a listener that calls getPlayState while handling
            // onStateChanged already reads the new value.
            ERemotePlayerService.this.playState = state;
            ERemotePlayerService.this.broadcastEvent(0, state, -1, -1, null, -1);
        }

        @Override
        public final void onProgress(int progress, int duration) {
            ERemotePlayerService.this.broadcastEvent(1, null, progress, duration, null, -1);
        }

        @Override
        public final void onAudioSessionChanged(int sessionId) {
            try {
                // Effects are rebuilt for each new session. An UnsupportedOperationException is
                // printed, and the session event is still broadcast.
                ERemotePlayerService.this.initEqualizer(sessionId);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            ERemotePlayerService.this.broadcastEvent(3, null, -1, -1, null, sessionId);
        }
    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both engines react to a finished track the same way, by advancing the controller,
        // whichever one was playing.
        primaryEngine = new BasePlayer() {
            @Override
            protected final void onPlaybackEnded() {
                if (ERemotePlayerService.this.playlistState != null) {
                    ERemotePlayerService.this.playlistState.playNext();
                }
            }
        };
        primaryEngine.setListener(engineListener);
        secondaryEngine = new BasePlayer() {
            @Override
            protected final void onPlaybackEnded() {
                if (ERemotePlayerService.this.playlistState != null) {
                    ERemotePlayerService.this.playlistState.playNext();
                }
            }
        };
        secondaryEngine.setListener(engineListener);
        try {
            // The effects are first attached to the second engine's session; later session changes
            // attach them again through onAudioSessionChanged.
            initEqualizer(secondaryEngine.getAudioSessionId());
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        engines = new BasePlayer[]{primaryEngine, secondaryEngine};
        playlistState = new PlayerController();
        playlistState.playerOne = engines[0];
        playlistState.playerTwo = engines[1];
        MainHandler.getInstance();
        startService(new Intent(this, PlayNannyService.class));
    }

    @Override
    public void onDestroy() {
        // The engine listeners are cleared before release, so release cannot trigger a broadcast.
        // All steps share one try block, so if one throws, the steps after it are skipped and the
        // exception is printed.
        super.onDestroy();
        try {
            primaryEngine.setListener(null);
            primaryEngine.release();
            primaryEngine = null;
            secondaryEngine.setListener(null);
            secondaryEngine.release();
            secondaryEngine = null;
            PlayerController playerController = playlistState;
            playerController.currentMusic = null;
            playerController.playlist.clear();
            playerController.playlist = null;
            playerController.random = null;
            playlistState = null;
            listeners = null;
            BassBoostController.getInstance().release();
            EqualizerController.getInstance().release();
            ReverbController.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because RemoteCallbackList does not allow nested broadcasts, and events from
     * two engines or threads could otherwise overlap. A RemoteException from one listener is
     * printed and the loop moves on, so the remaining listeners are still called.
     */
    private synchronized void broadcastEvent(int type, String state, int position, int duration, Music music, int sessionId) {
        int size = listeners.beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                // The type code selects the callback: 0 passes the state string to onStateChanged,
                // 1 sends progress and duration, 2 sends the track, and 3 passes the audio session
                // id to onAudioSessionChanged.
                if (type == 0) {
                    ((IMusicPlayListener) listeners.getBroadcastItem(i)).onStateChanged(state);
                } else if (type == 1) {
                    ((IMusicPlayListener) listeners.getBroadcastItem(i)).onProgressChanged(position, duration);
                } else if (type == 2) {
                    ((IMusicPlayListener) listeners.getBroadcastItem(i)).onMusicChanged(music);
                } else if (type == 3) {
                    ((IMusicPlayListener) listeners.getBroadcastItem(i)).onAudioSessionChanged(sessionId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Every beginBroadcast needs this call, or the next beginBroadcast fails.
        listeners.finishBroadcast();
    }

    /**
     * Loads saved settings into the reused EqualizerConfig. Then it releases all three effect
     * controllers before building them on the given session, so effects tied to the old session
     * are dropped first. Finally it turns them all on or off from the _key_equalizer_ preference,
     * which defaults to on. If the load fails, the error is printed and the controllers are built
     * from whatever the config already held.
     */
    private void initEqualizer(int audioSessionId) throws UnsupportedOperationException {
        if (equalizer == null) {
            equalizer = new EqualizerConfig();
        }
        try {
            equalizer.load(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BassBoostController.getInstance().release();
        EqualizerController.getInstance().release();
        ReverbController.getInstance().release();
        BassBoostController.getInstance().init(equalizer, audioSessionId);
        EqualizerController.getInstance().init(equalizer, audioSessionId);
        ReverbController.getInstance().init(equalizer, audioSessionId);
        boolean isOn = PrefsUtils.getBoolean(this, "_key_equalizer_", true);
        BassBoostController.getInstance().setActive(isOn);
        EqualizerController.getInstance().setActive(isOn);
        ReverbController.getInstance().setActive(isOn);
    }
}
