/*
 * Reads the device's audio collection from MediaStore through the ContentResolver and turns rows
 * into Music, Artist and Album objects. The four Music loaders differ only in their selection and
 * sort order. Each keeps rows longer than 60000 ms whose DATA file exists, fills cover art with a
 * separate loadAlbumArt query per track, and swaps empty or "<unknown>" titles and artists for the
 * localized unknown string. Every loader catches any exception, prints it and returns the rows
 * gathered so far, closing its cursor in finally; none sets a lyric.
 */
package com.elribex.music.player.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.elribex.music.player.R;
import com.elribex.music.player.bean.Album;
import com.elribex.music.player.bean.Artist;
import com.elribex.music.player.bean.Music;

import java.io.File;
import java.util.ArrayList;

/**
 * 媒体相关查询
 */
public final class MediaQuery {

    /**
     * 获取所有音乐。。。
     */
    public static ArrayList<Music> loadAllMusic(Context context) {
        Cursor cursor = null;
        ArrayList<Music> musicList = new ArrayList<>();
        try {
            // A null projection returns all columns and rows are ordered by title; a null cursor
            // throws on moveToNext and the method returns an empty list.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Audio.Media.TITLE);
            while (cursor.moveToNext()) {
                // Tracks of 60000 ms or less are dropped; a missing duration column throws via
                // getColumnIndexOrThrow and ends the whole scan.
                if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > 60000) {
                    String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // 如果文件不存在的话，则跳过
                    if (!new File(url).exists()) {
                        continue;
                    }
                    Music music = new Music();
                    music.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    music.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    music.lrc = null;
                    // 获取专辑ID
                    int albumID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // Runs one extra query for each kept track, so the cost grows with library
                    // size.
                    music.pic = loadAlbumArt(context.getContentResolver(), albumID);
                    music.url = url;
                    // A null title throws here and ends the scan with a partial list; the artist
                    // check below is written null-safe, so a null artist stays null.
                    if (music.title.equals("<unknown>") || music.title.equals("")) {
                        music.title = context.getString(R.string.unknown);
                    }
                    if ("<unknown>".equals(music.author) || "".equals(music.author)) {
                        music.author = context.getString(R.string.unknown);
                    }
                    musicList.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musicList;
    }

    /**
     * 根据专辑id，获取专辑封面路径
     */
    private static String loadAlbumArt(ContentResolver cr, int album_id) {
        // Returns "" when the album has no row or the query fails, and whatever the ALBUM_ART
        // column holds, possibly null, when a row exists.
        String pic = "";
        Cursor cur = null;
        try {
            // Builds the single-album URI by appending the id as a path segment to the albums
            // content URI.
            Uri album_art_uri = Uri.parse(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString()
                    + File.separator + album_id);
            cur = cr.query(album_art_uri, new String[]{MediaStore.Audio.Albums.ALBUM_ART}, null, null, null);
            if (cur.moveToNext()) {
                pic = cur.getString(0);
            }
        } catch (Exception e) {
            // Failures are logged with the album id and otherwise ignored, leaving the empty
            // default.
            Log.e("--WHAT--", album_id + " has no cover e=" + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return pic;
    }

    /**
     * 查询歌手
     */
    public static ArrayList<Artist> loadArtists(Context context) {
        ArrayList<Artist> arrayList = new ArrayList<>();
        Cursor cursor = null;
        Artist artist;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
            while (cursor.moveToNext()) {
                artist = new Artist();
                artist.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                artist.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                // Empty names become the literal "<unknown>", not the localized string the Music
                // loaders use; a null name throws and ends the scan with the artists read so far.
                if (artist.name.equals("")) {
                    artist.name = "<unknown>";
                }
                arrayList.add(artist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * 查询专辑
     */
    public static ArrayList<Album> loadAlbums(Context context) {
        ArrayList<Album> arrayList = new ArrayList<>();
        Cursor cursor = null;
        Album album;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
            while (cursor.moveToNext()) {
                album = new Album();
                album.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                // Album rows carry their own artist and album-art columns, so no extra art query
                // is made here.
                album.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                album.pic = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                // Same rule as loadArtists: empty becomes "<unknown>", and a null name ends the
                // scan with what was gathered.
                if (album.name.equals("")) {
                    album.name = "<unknown>";
                }
                arrayList.add(album);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * 获取某一专辑的音乐
     */
    public static ArrayList<Music> loadMusicByAlbum(Context context, String album_id) {
        Cursor cursor = null;
        ArrayList<Music> musicList = new ArrayList<>();
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.AudioColumns.ALBUM_ID + "=" + album_id, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            while (cursor.moveToNext()) {
                // From here each row follows the same duration, file and unknown-name rules as
                // loadAllMusic.
                if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > 60000) {
                    String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // 如果文件不存在的话，则跳过
                    if (!new File(url).exists()) {
                        continue;
                    }
                    Music music = new Music();
                    music.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    music.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    music.lrc = null;
                    int albumID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    music.pic = loadAlbumArt(context.getContentResolver(), albumID);
                    music.url = url;
                    if (music.title.equals("<unknown>") || music.title.equals("")) {
                        music.title = context.getString(R.string.unknown);
                    }
                    if ("<unknown>".equals(music.author) || "".equals(music.author)) {
                        music.author = context.getString(R.string.unknown);
                    }
                    musicList.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musicList;
    }

    /**
     * 获取某一歌手的音乐
     */
    public static ArrayList<Music> loadMusicByArtist(Context context, String artist_id) {
        Cursor cursor = null;
        ArrayList<Music> musicList = new ArrayList<>();
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.AudioColumns.ARTIST_ID + "=" + artist_id, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > 60000) {
                    String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // 如果文件不存在的话，则跳过
                    if (!new File(url).exists()) {
                        continue;
                    }
                    Music music = new Music();
                    music.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    music.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    music.lrc = null;
                    int albumID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    music.pic = loadAlbumArt(context.getContentResolver(), albumID);
                    music.url = url;
                    if (music.title.equals("<unknown>") || music.title.equals("")) {
                        music.title = context.getString(R.string.unknown);
                    }
                    if ("<unknown>".equals(music.author) || "".equals(music.author)) {
                        music.author = context.getString(R.string.unknown);
                    }
                    musicList.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musicList;
    }

    /**
     * 根据关键词搜索音乐。。。
     */
    public static ArrayList<Music> searchMusic(Context context, String keyword) {
        Cursor cursor = null;
        ArrayList<Music> musicList = new ArrayList<>();
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.Media.ARTIST + " like ? OR " +
                            MediaStore.Audio.Media.TITLE + " like ?",
                    new String[]{"%" + keyword + "%", "%" + keyword + "%"},
                    MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            while (cursor.moveToNext()) {
                // Matches then pass the same length, file and unknown-name filters as the other
                // Music loaders.
                if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > 60000) {
                    String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // 如果文件不存在的话，则跳过
                    if (!new File(url).exists()) {
                        continue;
                    }
                    Music music = new Music();
                    music.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    music.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    music.lrc = null;
                    // 获取专辑ID
                    int albumID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    music.pic = loadAlbumArt(context.getContentResolver(), albumID);
                    music.url = url;
                    if (music.title.equals("<unknown>") || music.title.equals("")) {
                        music.title = context.getString(R.string.unknown);
                    }
                    if ("<unknown>".equals(music.author) || "".equals(music.author)) {
                        music.author = context.getString(R.string.unknown);
                    }
                    musicList.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musicList;
    }
}
