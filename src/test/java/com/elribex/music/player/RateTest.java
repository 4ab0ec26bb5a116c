/*
 * Checks when the rating dialog appears. The first visit to the now-playing screen shows none; the
 * second visit shows it, and five stars sends the user to the store page for this package. On the
 * third visit no new dialog shows, but the drawer's Rate us entry opens one. Three stars followed
 * by the positive button then show a thank-you toast and start nothing.
 * ShadowDialog.getLatestDialog tells which dialog was shown last.
 */
package com.elribex.music.player;

import android.app.Dialog;
import android.content.Intent;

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

        ActivityController<MainActivity> second = openNowPlaying(library);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.star_5).performClick();
        assertFalse(rating.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.elribex.music.player"));
        // The activity is destroyed so that the next open counts as a new visit.
        second.pause().stop().destroy();

        MainActivity third = openNowPlaying(library).get();
        // The same dialog is still the latest one, so the third visit showed no new dialog by
        // itself.
        assertSame(rating, ShadowDialog.getLatestDialog());
        drawerEntry(third, "Rate us").performClick();
        rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.star_3).performClick();
        rating.findViewById(R.id.positive).performClick();
        assertFalse(rating.isShowing());
        assertEquals(" Thank You For Your Support", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void openAndLeave(LocalMusicActivity library) {
        openNowPlaying(library).pause().stop().destroy();
    }
}
