/*
 * Tests RemotePlayerService through its AIDL Bridge, as an outside caller would use it. bind
 * registers the service with the Host helper and binds to it. It then adds an IMusicPlayListener
 * that records every state, every changed song and the latest position and duration in the test's
 * fields. playing waits for the playing state and returns the current song id. The tests cover
 * local playback controls, an HTTP song fetched once from an in-process server and replayed from
 * the cache, play modes including completion and errors, and where added and removed songs land in
 * the queue.
 */
package com.elribex.music.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.RemotePlayerService;
import com.elribex.music.player.player.local.PlayerHolder;
import com.elribex.music.player.util.MediaQuery;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RemotePlayerService bound by a caller and used through Bridge. In this service clearPlaylist() only stops,
 * and stop() empties the queue.
 */
public class RemotePlayerServiceTest extends AppTest {
    /**
     * States and changed songs are appended in callback order, so the last entry is the most
     * recent one.
     */
    private final List<String> states = new ArrayList<>();
    private final List<Music> changed = new ArrayList<>();
    /**
     * Index 0 holds the last reported position and index 1 the duration, both in milliseconds;
     * finishSong relies on the duration.
     */
    private final int[] progress = new int[2];

    private Bridge bind() throws Exception {
        PlayerHolder.proxy = null;
        Host.bindable(RemotePlayerService.class);
        // A one-element array lets the anonymous connection pass the bridge out, because it can
        // only write to effectively final locals.
        Bridge[] bridge = new Bridge[1];
        app.bindService(new Intent(app, RemotePlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bridge[0] = Bridge.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection is delivered while idling, so the bridge is only set after this call.
        idle();
        assertNotNull(bridge[0]);
        bridge[0].addListener(new IMusicPlayListener.Stub() {
            public void onAudioSessionChanged(int sessionId) {
            }

            public void onProgressChanged(int position, int duration) {
                progress[0] = position;
                progress[1] = duration;
            }

            public void onMusicChanged(Music music) {
                changed.add(music);
            }

            public void onStateChanged(String state) {
                states.add(state);
            }
        });
        return bridge[0];
    }

    private static String playing(Bridge bridge) throws Exception {
        // The condition cannot throw the checked exception a bridge call may raise, so any failure
        // is rethrown as an AssertionError.
        waitUntil("a song plays", () -> {
            try {
                return "_music_playing_".equals(bridge.getPlayState());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return bridge.getCurrentMusic().id;
    }

    @Test
    public void aCallerBindsThePlayerAndPlaysLocalSongsAndAnHttpSongThroughTheCache() throws Exception {
        byte[] wav = Files.readAllBytes(music[0].toPath());
        AtomicInteger fetched = new AtomicInteger();
        // Binds to loopback on port 0 so the system picks a free port, which is read back when the
        // song URL is built.
        HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/song.wav", exchange -> {
            // Counts requests, so the test can show that a later play of the same song is served
            // from the cache.
            fetched.incrementAndGet();
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav);
            }
        });
        origin.start();
        try {
            Bridge bridge = bind();
            ArrayList<Music> songs = MediaQuery.loadAllMusic(app);
            bridge.setPlayList(songs);
            bridge.playAt(2);
            assertEquals(songs.get(2).id, playing(bridge));
            assertEquals(songs.get(2).id, changed.get(changed.size() - 1).id);
            assertEquals("_music_playing_", states.get(states.size() - 1));
            bridge.seekTo(30000);
            advance(1000);
            assertTrue("progress after the seek: " + progress[0], progress[0] >= 30000);
            // Library songs run over a minute (the screens show 01:04 and 01:06), so the duration
            // must exceed 60000 ms.
            assertTrue("duration " + progress[1], progress[1] > 60000);

            bridge.togglePlayPause();
            assertEquals("_music_paused_", bridge.getPlayState());
            bridge.togglePlayPause();
            assertEquals("_music_playing_", bridge.getPlayState());
            bridge.playNext();
            assertEquals(songs.get(3).id, playing(bridge));
            bridge.playPrevious();
            assertEquals(songs.get(2).id, playing(bridge));

            Music web = new Music();
            web.id = "web";
            web.title = "Morning Light (web)";
            web.url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/song.wav";
            // The web song is inserted right after the current song at index 2, so it lands at
            // index 3.
            bridge.addNextMusic(web);
            assertEquals("web", ((Music) bridge.getMusicList().get(3)).id);
            bridge.playNext();
            assertEquals("web", playing(bridge));
            assertEquals(1, fetched.get());
            File cache = new File(Environment.getExternalStorageDirectory(), "freeOnLineMusic/cache");
            // Waits for exactly one cached file whose name no longer ends in .download.
            waitUntil("the cache holds the song", () -> cache.list().length == 1 && !cache.list()[0].endsWith(".download"));
            File cached = cache.listFiles()[0];
            assertArrayEquals(wav, Files.readAllBytes(cached.toPath()));

            bridge.playNext();
            assertEquals(songs.get(3).id, playing(bridge));
            bridge.playPrevious();
            assertEquals("web", playing(bridge));
            // Returning to the web song makes no second request, so the count stays at 1.
            assertEquals(1, fetched.get());
            // The service's media player is reached by reflection to check that its data source is
            // the cached file.
            MediaPlayer player = (MediaPlayer) BackEndTest.field(BackEndTest.field(Host.service(RemotePlayerService.class),
                    "mediaPlayerWrapper"), "mediaPlayer");
            String source = (String) BackEndTest.field(shadowOf(player).getDataSource(), "dataSource");
            assertTrue(source, source.endsWith("/" + cached.getName()));

            bridge.removeMusic(web);
            assertEquals(songs.size(), bridge.getMusicList().size());
            bridge.clearPlaylist();
            assertEquals("_music_stopped_", bridge.getPlayState());
        } finally {
            origin.stop(0);
        }
    }

    @Test
    public void playModesStepAndFollowACompletedSong() throws Exception {
        Bridge bridge = bind();
        ArrayList<Music> songs = MediaQuery.loadAllMusic(app);
        bridge.setPlayList(songs);
        bridge.playAt(songs.size() - 1);
        playing(bridge);
        // Finishing the last song in cycle mode wraps around to song 0.
        finishSong(bridge);
        assertEquals("cycle wraps after the last song", songs.get(0).id, playing(bridge));
        bridge.playPrevious();
        assertEquals("cycle's previous stays on the first song", songs.get(0).id, playing(bridge));
        MediaPlayer player = (MediaPlayer) BackEndTest.field(BackEndTest.field(Host.service(RemotePlayerService.class),
                "mediaPlayerWrapper"), "mediaPlayer");
        // A reported playback error moves on by one song, from 0 to 1; playPrevious then returns
        // to 0.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("an error moves on by one song", songs.get(1).id, playing(bridge));
        bridge.playPrevious();

        bridge.setPlayMode("_music_mode_single_");
        // In single mode the finished song, Next and Prev each report song 0 again, so changed
        // grows by exactly 3.
        int plays = changed.size();
        finishSong(bridge);
        bridge.playNext();
        bridge.playPrevious();
        assertEquals(songs.get(0).id, playing(bridge));
        assertEquals("single mode replays the song", plays + 3, changed.size());
        Music silent = new Music();
        silent.id = "silent";
        silent.url = "";
        // The song without a URL goes right after song 0, so playAt(1) selects it.
        bridge.addNextMusic(silent);
        bridge.playAt(1);
        assertEquals("single mode stops on a song without a url", "_music_stopped_", bridge.getPlayState());
        bridge.removeMusic(silent);

        bridge.setPlayMode("_music_mode_random_");
        bridge.playNext();
        // Random mode only guarantees that the next song comes from the queue, so that is all this
        // checks.
        assertTrue(bridge.getMusicList().contains(bridge.getCurrentMusic()));
        playing(bridge);
    }

    @Test
    public void songsAddedAndRemovedTakeTheirPlaces() throws Exception {
        Bridge bridge = bind();
        ArrayList<Music> songs = MediaQuery.loadAllMusic(app);
        bridge.addNextMusic(songs.get(1));
        // Adding a song to an empty queue starts playing it at once.
        assertEquals("a song added to an empty queue plays", songs.get(1).id, playing(bridge));
        bridge.addMusic(songs.get(3));
        // addMusic appends song 3, and addNextMusic puts song 2 after the playing song 1, giving
        // the order 1, 2, 3.
        bridge.addNextMusic(songs.get(2));
        assertEquals(ids(Arrays.asList(songs.get(1), songs.get(2), songs.get(3))), ids(bridge.getMusicList()));
        bridge.removeMusic(songs.get(2));
        assertEquals(ids(Arrays.asList(songs.get(1), songs.get(3))), ids(bridge.getMusicList()));
        bridge.playAt(1);
        assertEquals(songs.get(3).id, playing(bridge));
        // Index 7 is beyond the two queued songs, so the first song plays.
        bridge.playAt(7);
        assertEquals("an index outside the queue plays the first song", songs.get(1).id, playing(bridge));
        bridge.stop();
        assertEquals(0, bridge.getMusicList().size());
        assertEquals("_music_stopped_", bridge.getPlayState());
    }

    /** Seeks to half a second before the end and lets the song finish. */
    private void finishSong(Bridge bridge) throws Exception {
        // The first second lets a progress callback report the duration; seeking to duration minus
        // 500 (65500 for a 66000 ms song) and one more second carries playback past the end.
        advance(1000);
        bridge.seekTo(progress[1] - 500);
        advance(1000);
    }

    /**
     * Each element is cast to Music, so the list must hold only songs.
     */
    private static List<String> ids(List<?> songs) {
        List<String> ids = new ArrayList<>();
        for (Object song : songs)
            ids.add(((Music) song).id);
        return ids;
    }
}
