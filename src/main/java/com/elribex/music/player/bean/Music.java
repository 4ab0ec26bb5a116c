/*
 * Holds one track's fields and sends them through an Android Parcel. writeToParcel, the Parcel
 * constructor and readFromParcel must use the same field order: id, title, author, pic, url, lrc.
 * That order differs from the declaration order, so adding or moving a field means changing all
 * three together, or values land in the wrong fields. clone builds a fresh instance and copies
 * each field.
 */
package com.elribex.music.player.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 数据模型，音乐的id、标题、歌手、歌词、封面、播放地址
 */
public final class Music implements Parcelable {
    /**
     * 唯一id
     */
    public String id;
    /**
     * 歌手
     */
    public String author;
    /**
     * 音乐标题
     */
    public String title;
    /**
     * 歌词
     */
    public String lrc;
    /**
     * 封面图片
     */
    public String pic;
    /**
     * 播放地址
     */
    public String url;

    public Music() {
    }

    /**
     * Used only by CREATOR to rebuild an instance from a Parcel written by writeToParcel.
     */
    protected Music(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        pic = in.readString();
        url = in.readString();
        lrc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(pic);
        dest.writeString(url);
        dest.writeString(lrc);
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances and arrays.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    /**
     * Refills an existing instance in place instead of allocating a new one.
     */
    public void readFromParcel(Parcel source) {
        id = source.readString();
        title = source.readString();
        author = source.readString();
        pic = source.readString();
        url = source.readString();
        lrc = source.readString();
    }

    @Override
    public String toString() {
        return "Music{" +
                "id='" + id + '\'' +
                ", author='" + author + '\'' +
                ", title='" + title + '\'' +
                ", lrc='" + lrc + '\'' +
                ", pic='" + pic + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * Copies field by field through the no-arg constructor, so it neither calls super.clone nor
     * needs Cloneable. The copy shares the same String objects, which cannot change.
     */
    public Music clone() {
        Music o = null;
        try {
            o = new Music();
            o.id = this.id;
            o.title = this.title;
            o.author = this.author;
            o.pic = this.pic;
            o.url = this.url;
            o.lrc = this.lrc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
