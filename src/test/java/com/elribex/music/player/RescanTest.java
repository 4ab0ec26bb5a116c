/*
 * Checks the RescanActivity storage scanner. The first test copies a fixture song into Download
 * before launch, so the library still holds five songs until a scan from the drawer walks storage.
 * The scan shows a count of 7 and adds the copy as a sixth song. The test then toggles the scan
 * button, whose tag ("on" or "off") and text show the scan state, and checks that a new scan
 * counts again. The second test denies storage read permission and checks that the activity asks
 * for it, that the task still ends at 100% with a count of 0, and that the library stays at five.
 */
package com.elribex.music.player;

import android.Manifest;
import android.os.Environment;
import android.widget.TextView;

import com.elribex.music.player.util.MediaQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RescanTest extends AppTest {

    @Test
    public void scanFindsANewFileAndCanBeStoppedAndStarted() throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), "Download/morning_light_copy.wav");
        copy.getParentFile().mkdirs();
        Files.copy(music[0].toPath(), copy.toPath());
        LocalMusicActivity library = launch();
        // The copy is not in the library before a scan.
        assertEquals(5, MediaQuery.loadAllMusic(app).size());
        MainActivity main = openNowPlaying(library).get();
        drawerEntry(main, "Scan music").performClick();
        RescanActivity scan = follow(main, RescanActivity.class);
        TextView state = scan.findViewById(R.id.scanState);
        TextView count = scan.findViewById(R.id.resultNum);
        TextView percent = scan.findViewById(R.id.scanProgress);
        waitUntil("the scan ends", () -> "off".equals(state.getTag()) && "100%".equals(percent.getText().toString()));
        // The result shows 7, while the library grows by only one song, to 6.
        assertEquals("7", count.getText().toString());
        assertTrue(((TextView) scan.findViewById(R.id.scanPath)).getText().toString().startsWith("Scanning .../"));
        waitUntil("the scanner adds the new file", () -> MediaQuery.loadAllMusic(app).size() == 6);
        screenshot(scan, "rescan");

        // Starting a scan resets progress to 0%, stopping it shows "Start scan", and the third
        // click starts a full count again.
        state.performClick();
        assertEquals("on", state.getTag());
        assertEquals("0%", percent.getText().toString());
        state.performClick();
        assertEquals("off", state.getTag());
        assertEquals("Start scan", state.getText().toString());
        state.performClick();
        waitUntil("a new scan counts every file again", () -> "off".equals(state.getTag())
                && "7".equals(count.getText().toString()));
    }

    @Test
    public void withoutStoragePermissionNothingIsWalked() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The copy sits next to the fixtures, so any walk would find a new file; the library
        // staying at five shows none happened.
        Files.copy(music[0].toPath(), new File(music[0].getParentFile(), "copy.wav").toPath());
        RescanActivity scan = Robolectric.buildActivity(RescanActivity.class).setup().get();
        assertNotNull(shadowOf(scan).getLastRequestedPermission());
        TextView percent = scan.findViewById(R.id.scanProgress);
        waitUntil("the task ends", () -> "100%".equals(percent.getText().toString()));
        assertEquals("0", ((TextView) scan.findViewById(R.id.resultNum)).getText().toString());
        assertEquals(5, MediaQuery.loadAllMusic(app).size());
    }
}
