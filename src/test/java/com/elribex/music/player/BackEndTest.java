/*
 * Checks the playback back end from start to finish. It first saves a play mode and a fade
 * duration, then launches the library. Reflection then reads the player service's private playlist
 * state to confirm that the mode and both engines' fade values match. A notifier listener then
 * records events while the queue is replaced with every song from the media query and the third
 * song is played. A deleted file must end in the stopped state. The static field helper is shared
 * with other tests for reading private state by name.
 */
package com.elribex.music.player;

import android.view.View;
import android.widget.TextView;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.BridgeService;
import com.elribex.music.player.player.PlayNannyService;
import com.elribex.music.player.player.PlayerNotifier;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.player.e_player.ERemotePlayerService;
import com.elribex.music.player.util.MediaQuery;
import com.elribex.music.player.util.PrefsUtils;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackEndTest extends AppTest {

    @Test
    public void bridgeServiceConnectsThePlayerWithItsSavedSettingsAndPlays() throws Exception {
        // The preferences are written before launch, so these are the values the player finds when
        // it starts rather than a later change.
        PrefsUtils.put(app, "_music_mode_", "_music_mode_random_");
        PrefsUtils.put(app, "_key_music_fade_duration_", 3000);
        LocalMusicActivity library = launch();

        RemotePlayerClient client = RemotePlayerClient.getInstance();
        assertNotNull(client.bridge);
        ERemotePlayerService player = Host.service(ERemotePlayerService.class);
        Object controller = field(player, "playlistState");
        assertEquals("_music_mode_random_", field(controller, "playMode"));
        // The int 3000 stored above comes back as a long on each of the two engines, so the
        // comparison needs 3000L.
        assertEquals(3000L, field(field(controller, "playerOne"), "fadeDuration"));
        assertEquals(3000L, field(field(controller, "playerTwo"), "fadeDuration"));
        assertNotNull(shadowOf(Host.service(BridgeService.class)).getLastForegroundNotification());
        assertNotNull(Host.service(PlayNannyService.class));

        ArrayList<Music> songs = MediaQuery.loadAllMusic(app);
        ArrayList<String> events = new ArrayList<>();
        // Every callback becomes a plain string, so a single containsAll check accepts the events
        // in any order and ignores extra ones.
        PlayerNotifier.getInstance().addListener(new PlayerNotifier.PlayerListener() {
            public void onAudioSessionChanged(int session) { events.add("session " + session); }
            public void onProgressChanged(int progress, int duration) { events.add("length " + duration); }
            public void onMusicChanged(Music music) { events.add("song " + music.id); }
            public void onStateChanged(String state) { events.add(state); }
        });
        client.replacePlaylist(songs);
        client.playAt(2);
        assertEquals(songs.get(2).id, playing().id);
        advance(1000);
        // The duration event must carry 61000 for the third song's file, next to its playing
        // state, its id and the client's current audio session.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("_music_playing_", "song " + songs.get(2).id,
                "session " + client.getAudioSessionId(), "length 61000")));
        // The bar's title is looked up inside the container that holds the play-state view, which
        // picks the library bar's title rather than another view with that id.
        TextView barTitle = ((View) library.findViewById(R.id.playState).getParent()).findViewById(R.id.title);
        waitUntil("the library's bar shows the song", () -> songs.get(2).title.equals(barTitle.getText().toString()));
        screenshot(library, "library-playing");

        // The fourth song's file is removed before it is played, so the client must settle on the
        // stopped state instead of playing.
        assertTrue(new File(songs.get(3).url).delete());
        client.playAt(3);
        waitUntil("a missing file shows as stopped", () -> "_music_stopped_".equals(client.getPlayState()));
    }

    /**
     * Reads a field by name, even a private one, by walking from the object's runtime class up
     * through each superclass. The first class that declares the name wins, so a subclass field
     * hides an inherited one of the same name. If no class declares it, this throws
     * NoSuchFieldException carrying the name.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> cls = owner.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
