/*
 * Plain data holder for a song list's id and title, with a readable toString.
 */
package com.elribex.music.player.bean;

public final class Songlist {
    public String id;
    public String title;

    @Override
    public String toString() {
        return "Songlist{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
