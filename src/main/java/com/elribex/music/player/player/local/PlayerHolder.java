package com.elribex.music.player.player.local;

import com.library.core.PlayerCore;

/**
 * Holds the caching proxy that RemotePlayerService builds for http songs.
 */
public final class PlayerHolder {

    /**
     * Shared PlayerCore slot. It is null until some code assigns it, so readers must check.
     */
    public static PlayerCore proxy = null;
}
