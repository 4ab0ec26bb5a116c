/*
 * Plain data holder for one album's id, author, picture and name.
 */
package com.elribex.music.player.bean;

public final class Album {
    public String id;
    public String author;
    public String pic;
    public String name;
}
