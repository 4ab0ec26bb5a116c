/*
 * Holds the playback queue and serves it over binder. The Bridge stub returned from onBind edits
 * the playlist, picks tracks and drives a LocalMusicPlayer wrapper around one reused MediaPlayer.
 * playIndex sets currentIndex and currentMusic, resets the player, points it at a local file or at
 * a caching proxy URL for http sources, prepares it asynchronously, and then sends onMusicChanged.
 * The player callbacks in playerStateListener update playStatus, start or stop the once-a-second
 * progressUpdater, and broadcast each change to every registered IMusicPlayListener. Completion
 * leads to playNext, whose step depends on playMode.
 */
package com.elribex.music.player.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.elribex.music.player.Bridge;
import com.elribex.music.player.IMusicPlayListener;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.local.LocalMusicPlayer;
import com.elribex.music.player.player.local.PlayerCompletionListener;
import com.elribex.music.player.player.local.PlayerErrorListener;
import com.elribex.music.player.player.local.PlayerEventListener;
import com.elribex.music.player.player.local.PlayerHolder;
import com.elribex.music.player.player.local.PlayerPreparedListener;
import com.library.core.PlayerCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class RemotePlayerService extends Service {
    private Bridge.Stub binder = new Bridge.Stub() {
        @Override
        public final void playAt(int index) throws RemoteException {
            RemotePlayerService.this.playIndex(index);
        }

        @Override
        public final void clearPlaylist() throws RemoteException {
            // Only stops playback here; this service's stop() is the one that empties the queue.
            RemotePlayerService.this.stopPlayback();
        }

        @Override
        public final void playNext() throws RemoteException {
            RemotePlayerService.this.playNext();
        }

        @Override
        public final List getUpcomingCovers() throws RemoteException {
            return RemotePlayerService.this.getUpcomingCovers();
        }

        @Override
        public final void setPlayList(List list) throws RemoteException {
            // A null list leaves the queue unchanged; otherwise the queue's contents are replaced.
            // currentIndex and playback are left alone, so the next step counts from the old index
            // into the new list.
            if (list != null && list.size() >= 0) {
                if (playlist.size() > 0)
                    playlist.clear();
                playlist.addAll(list);
            }
        }

        @Override
        public final List getMusicList() throws RemoteException {
            // Returns the queue field itself, not a copy.
            return playlist;
        }

        @Override
        public final void playPrevious() throws RemoteException {
            // Cycle steps back one and stops at the first track instead of wrapping, so from index
            // 0 it replays index 0. Random draws any index. Single keeps the index and replays the
            // current track.
            if (RemotePlayerService.this.playMode.equals("_music_mode_cycle_")) {
                if (--currentIndex < 0)
                    currentIndex = 0;
            } else if (RemotePlayerService.this.playMode.equals("_music_mode_random_"))
                currentIndex = randomGenerator.nextInt(playlist.size());
            else if (RemotePlayerService.this.playMode.equals("_music_mode_single_"))
                ;
            playIndex(currentIndex);
        }

        @Override
        public final void togglePlayPause() throws RemoteException {
            if (mediaPlayerWrapper != null) {
                LocalMusicPlayer player = mediaPlayerWrapper;
                // A playing track is paused and onPaused is reported; otherwise the player is
                // started below and onStarted is reported.
                if (player.mediaPlayer != null ? player.mediaPlayer.isPlaying() : false) {
                    if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                        player.mediaPlayer.pause();
                        if (player.listener != null)
                            player.listener.onPaused();
                    }
                    return;
                }
                // start throws IllegalStateException in states where starting is not allowed. The
                // exception is printed and no onStarted is sent.
                try {
                    if (player.mediaPlayer != null) {
                        player.mediaPlayer.start();
                        if (player.listener != null)
                            player.listener.onStarted();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void seekTo(int position) throws RemoteException {
            if (mediaPlayerWrapper != null) {
                LocalMusicPlayer player = mediaPlayerWrapper;
                // A seek is applied only while the track is playing; a paused track ignores the
                // request.
                if (player.mediaPlayer != null && player.mediaPlayer.isPlaying())
                    player.mediaPlayer.seekTo(position);
            }
        }

        @Override
        public final Music getCurrentMusic() throws RemoteException {
            return currentMusic;
        }

        @Override
        public final String getPlayState() throws RemoteException {
            return playStatus;
        }

        @Override
        public final void setFadeDuration(long duration) throws RemoteException {
        }

        @Override
        public final void setPlayMode(String mode) throws RemoteException {
            // A null mode keeps the old one, and any other string is stored as it is. A string
            // matching none of the three modes makes next and previous replay the current index.
            if (mode != null)
                playMode = mode;
        }

        @Override
        public final void removeMusic(Music music) throws RemoteException {
            if (music == null)
                return;
            try {
                // Only the first entry with a matching id is removed. currentIndex is not
                // adjusted, so removing a track before the current one shifts the tracks after it
                // down by one.
                Iterator<Music> iterator = playlist.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().id.equals(music.id)) {
                        iterator.remove();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void stop() throws RemoteException {
            // An empty queue also skips stopPlayback, so stop does nothing in that case.
            if (playlist.size() > 0) {
                playlist.clear();
                stopPlayback();
            }
        }

        @Override
        public final void addNextMusic(Music music) throws RemoteException {
            try {
                // With tracks queued, the new one goes right after the current index; with
                // currentIndex 2 it lands at 3, and with -1 it lands at 0. An empty queue gets the
                // track at 0 and starts playing it.
                if (playlist.size() > 0)
                    playlist.add(currentIndex + 1, music);
                else {
                    playlist.add(music);
                    playIndex(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void addMusic(Music music) throws RemoteException {
            // Appending to a non-empty queue leaves playback alone, while the first track added to
            // an empty queue starts playing.
            if (playlist.size() > 0)
                playlist.add(music);
            else {
                playlist.add(music);
                playIndex(0);
            }
        }

        @Override
        public final void addToPlayList(List list) throws RemoteException {
            if (playlist.size() > 0)
                playlist.addAll(list);
            else {
                playlist.addAll(list);
                playIndex(0);
            }
        }

        @Override
        public final int getAudioSessionId() throws RemoteException {
            if (RemotePlayerService.this.mediaPlayerWrapper != null) {
                LocalMusicPlayer player = RemotePlayerService.this.mediaPlayerWrapper;
                if (player.mediaPlayer != null)
                    return player.mediaPlayer.getAudioSessionId();
                // -1 is returned while there is no wrapper or no MediaPlayer yet.
                return -1;
            }
            return -1;
        }

        @Override
        public final void addListener(IMusicPlayListener listener) throws RemoteException {
            try {
                // RemoteCallbackList drops a listener by itself when that listener's process dies.
                listenerCallbacks.register(listener);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public final void removeListener(IMusicPlayListener listener) throws RemoteException {
            try {
                listenerCallbacks.unregister(listener);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Created on the first playIndex that reaches it and then kept; its mediaPlayer is reset and
     * reused for each track.
     */
    LocalMusicPlayer mediaPlayerWrapper = null;
    /**
     * Raw list of Music; the casts elsewhere rely on only Music objects being added.
     */
    ArrayList playlist = new ArrayList();
    /**
     * Starts at -1, so the first cycle-mode playNext advances it to 0.
     */
    int currentIndex = -1;
    private Music currentMusic = null;
    /**
     * Holds one of the three status markers. It is what getPlayState returns and what
     * onStateChanged broadcasts.
     */
    private String playStatus = "_music_stopped_";
    /**
     * setPlayMode replaces this; BridgeService sends the saved mode right after connecting.
     */
    String playMode = "_music_mode_cycle_";
    Random randomGenerator = new Random();

    /**
     * Field initialisers run when the service is created on the main thread, so this handler and
     * progressUpdater work on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * beginBroadcast fails while another broadcast on the same list is unfinished. For that reason
     * every broadcast pairs begin and finish inside a block synchronized on this list.
     */
    private RemoteCallbackList listenerCallbacks = new RemoteCallbackList();
    private PlayerEventListener playerStateListener = new PlayerEventListener() {
        @Override
        public final void onStarted() {
            // Playing starts the progress loop, and pause, stop, completion and error each remove
            // it.
            RemotePlayerService.this.playStatus = "_music_playing_";
            handler.post(progressUpdater);
            try {
                synchronized (listenerCallbacks) {
                    int n = listenerCallbacks.beginBroadcast();
                    for (int i = 0; i < n; ++i) {
                        try {
                            ((IMusicPlayListener) listenerCallbacks.getBroadcastItem(i)).onStateChanged(playStatus);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                    }
                    RemotePlayerService.this.listenerCallbacks.finishBroadcast();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public final void onPaused() {
            // The progress loop is removed first, so no progress update follows the paused state.
            handler.removeCallbacks(progressUpdater);
            playStatus = "_music_paused_";
            try {
                synchronized (listenerCallbacks) {
                    for (int n = listenerCallbacks.beginBroadcast(), i = 0; i < n; ++i) {
                        try {
                            ((IMusicPlayListener) listenerCallbacks.getBroadcastItem(i)).onStateChanged(playStatus);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                    }
                    listenerCallbacks.finishBroadcast();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public final void onStopped() {
            handler.removeCallbacks(progressUpdater);
            playStatus = "_music_stopped_";
            try {
                synchronized (listenerCallbacks) {
                    for (int n = listenerCallbacks.beginBroadcast(), i = 0; i < n; ++i) {
                        try {
                            ((IMusicPlayListener) listenerCallbacks.getBroadcastItem(i)).onStateChanged(playStatus);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                    }
                    listenerCallbacks.finishBroadcast();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public final void onCompleted() {
            // Completion and error both advance through playNext, so a track that fails to play
            // moves on. In single mode a completed track is replayed.
            handler.removeCallbacks(progressUpdater);
            playNext();
        }

        @Override
        public final void onError() {
            handler.removeCallbacks(progressUpdater);
            // Single mode would retry the failed track at once, again and again, so it stops.
            if (playMode.equals("_music_mode_single_"))
                stopPlayback();
            else
                playNext();
        }
    };
    /**
     * getUpcomingCovers clears and refills this list on each call, and callers receive this same
     * list.
     */
    private List coverList = new ArrayList();
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            try {
                synchronized (listenerCallbacks) {
                    for (int n = listenerCallbacks.beginBroadcast(), i = 0; i < n; ++i) {
                        try {
                            IMusicPlayListener listener = (IMusicPlayListener) listenerCallbacks.getBroadcastItem(i);
                            LocalMusicPlayer player = mediaPlayerWrapper;
                            // Position and duration are both sent as 0 whenever the player is not
                            // playing.
                            int position = player.mediaPlayer != null && player.mediaPlayer.isPlaying()
                                    ? player.mediaPlayer.getCurrentPosition() : 0;
                            listener.onProgressChanged(position,
                                    player.mediaPlayer != null && player.mediaPlayer.isPlaying()
                                            ? player.mediaPlayer.getDuration() : 0);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                    }
                    listenerCallbacks.finishBroadcast();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reposts itself every second even after a failed broadcast; only removeCallbacks in
            // the state listener ends the loop.
            handler.postDelayed(progressUpdater, 1000L);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the player service also starts PlayNannyService.
        startService(new Intent(this, PlayNannyService.class));
    }

    public final void playIndex(int index) {
        try {
            // An empty queue returns without touching the index or the player. The finally block
            // still runs notifyCurrentMusic, which sends nothing while currentMusic is null.
            if (playlist.size() > 0) {
                currentIndex = index;
                // An index outside the queue throws here; for example index 5 in a 3-track queue
                // is caught below and index 0 is played instead.
                currentMusic = (Music) playlist.get(index);
                if (mediaPlayerWrapper == null)
                    mediaPlayerWrapper = new LocalMusicPlayer(playerStateListener);
                LocalMusicPlayer player = mediaPlayerWrapper;
                String url = currentMusic.url;
                // A missing URL is reported through onError, which goes on to playNext, or stops
                // in single mode.
                if (url == null || url.equals("")) {
                    if (player.listener != null)
                        player.listener.onError();
                } else {
                    // The first track creates the MediaPlayer. Later tracks stop it if it is
                    // playing and reset it to idle, the state setDataSource requires.
                    if (player.mediaPlayer == null) {
                        player.mediaPlayer = new MediaPlayer();
                    } else {
                        if (player.mediaPlayer.isPlaying())
                            player.mediaPlayer.stop();
                        player.mediaPlayer.reset();
                    }
                    player.mediaPlayer.setOnErrorListener(new PlayerErrorListener(player));
                    player.mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(player));
                    player.mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(player));
                    try {
                        // Any URL starting with http, https included, goes through the proxy;
                        // everything else is opened as a file path.
                        if (url.toLowerCase().startsWith("http")) {
                            MediaPlayer mediaPlayer = player.mediaPlayer;
                            // remote urls are played from the disk cache or through the local caching proxy
                            PlayerCore proxy;
                            if (PlayerHolder.proxy == null) {
                                // The proxy is built once and kept in PlayerHolder, so later http
                                // tracks reuse it.
                                proxy = new PlayerCore(new File(Environment.getExternalStorageDirectory(),
                                        "freeOnLineMusic/cache/"), 314572800L);
                                PlayerHolder.proxy = proxy;
                            } else {
                                proxy = PlayerHolder.proxy;
                            }
                            url = proxy.getProxyUrl(url);
                            mediaPlayer.setDataSource(url);
                        } else {
                            // After setDataSource(FileDescriptor) returns, the caller may close
                            // the descriptor, so the stream is closed straight away, and on failure
                            // too.
                            try (FileInputStream stream = new FileInputStream(url)) {
                                player.mediaPlayer.setDataSource(stream.getFD());
                            }
                        }
                        // prepareAsync returns at once, and readiness arrives later through
                        // PlayerPreparedListener.
                        player.mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } else
                return;
        } catch (IndexOutOfBoundsException e) {
            // Falls back to the first track. If the queue is empty by then, the recursive call
            // returns at its empty check.
            currentIndex = 0;
            e.printStackTrace();
            playIndex(currentIndex);
        } finally {
            // Runs on every exit, including the empty-queue return and failed loads. In the
            // fallback case both the inner call and this one send the track.
            notifyCurrentMusic();
        }
    }

    public final void stopPlayback() {
        try {
            if (mediaPlayerWrapper != null) {
                LocalMusicPlayer player = mediaPlayerWrapper;
                // Only a playing track is stopped and reported; a paused track stays paused and
                // onStopped is not sent.
                if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.stop();
                    if (player.listener != null)
                        player.listener.onStopped();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void playNext() {
        // Cycle wraps from the last index to 0, so in a 4-track queue index 3 goes to 0. Random
        // may pick the current index again. Single and unrecognised modes keep the index.
        if (playMode.equals("_music_mode_cycle_")) {
            ++currentIndex;
            if (currentIndex >= playlist.size())
                currentIndex = 0;
        } else if (playMode.equals("_music_mode_random_"))
            currentIndex = randomGenerator.nextInt(playlist.size());
        else if (playMode.equals("_music_mode_single_"))
            ;
        playIndex(currentIndex);
    }

    public final List getUpcomingCovers() {
        if (coverList.size() > 0)
            coverList.clear();
        try {
            if (playlist == null)
                return null;
            // Collects the covers of up to two tracks after the current one, wrapping at the end.
            // With 5 tracks and currentIndex 4 it returns the pics at 0 and 1; 2 tracks give one
            // cover, and 1 or 0 tracks give none.
            int count = playlist.size() < 3 ? playlist.size() - 1 : 2;
            int index = currentIndex;
            int added = 0;
            while (added < count) {
                ++index;
                index = index < 0 || index >= playlist.size() ? 0 : index;
                coverList.add(((Music) playlist.get(index)).pic);
                ++added;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return coverList;
    }

    private void notifyCurrentMusic() {
        try {
            // The clone is broadcast rather than the field. A null currentMusic throws here and is
            // swallowed, so nothing is sent.
            Music music = currentMusic.clone();
            // Under the same lock as the other broadcasts, so a binder thread's call cannot
            // overlap one running on the main thread.
            synchronized (listenerCallbacks) {
                int n = listenerCallbacks.beginBroadcast();
                for (int i = 0; i < n; ++i) {
                    try {
                        ((IMusicPlayListener) listenerCallbacks.getBroadcastItem(i)).onMusicChanged(music);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                listenerCallbacks.finishBroadcast();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
