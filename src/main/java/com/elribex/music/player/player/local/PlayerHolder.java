package com.elribex.music.player.player.local;

import com.library.core.PlayerCore;

/**
 * Holder
 */
public final class PlayerHolder {

    /**
     * Shared PlayerCore slot. It is null until some code assigns it, so readers must check.
     */
    public static PlayerCore player = null;
}
