package com.elribex.music.player;

import io.reactivex.functions.Consumer;

/**
 * Receives load failures. accept hides the loading view, so the empty screen shows.
 */
final class SonglistErrorConsumer implements Consumer<Throwable> {
    final SonglistContentsActivity activity;

    SonglistErrorConsumer(SonglistContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Throwable throwable) throws Exception {
        activity.hideLoading();
    }
}
