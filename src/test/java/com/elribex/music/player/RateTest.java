package com.elribex.music.player;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends AppTest {

    @Test
    public void ratingOpensOnTheSecondVisitAndFromTheDrawer() throws Exception {
        LocalMusicActivity library = launch();
        openAndLeave(library);
        assertNull(ShadowDialog.getLatestDialog());

        ActivityController<MainActivity> second = open(library);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.star_5).performClick();
        assertFalse(rating.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.elribex.music.player"));
        second.pause().stop().destroy();

        MainActivity third = open(library).get();
        assertSame(rating, ShadowDialog.getLatestDialog());
        LockScreenTest.drawerEntry(third, "Rate us").performClick();
        rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.star_3).performClick();
        rating.findViewById(R.id.positive).performClick();
        assertFalse(rating.isShowing());
        assertEquals(" Thank You For Your Support", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the now-playing screen from the library's player bar. */
    private static ActivityController<MainActivity> open(LocalMusicActivity library) {
        ((View) library.findViewById(R.id.playState).getParent()).performClick();
        return LockScreenTest.nowPlaying();
    }

    private static void openAndLeave(LocalMusicActivity library) {
        open(library).pause().stop().destroy();
    }
}
