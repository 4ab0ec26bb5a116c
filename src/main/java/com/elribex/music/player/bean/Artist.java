/*
 * Plain data holder pairing an artist's id with its name.
 */
package com.elribex.music.player.bean;

public final class Artist {
    public String id;
    public String name;
}
