/*
 * Lazily created singleton that does every read and write of songlists and their tracks through
 * one DatabaseHelper, built from the first Context passed in. A track belongs to a songlist
 * through a MENU row whose menu_id is that songlist's id, so getMusicList and deleteMusic select
 * by that column. The readers and insertMusic catch and print exceptions, while insertSonglist and
 * deleteMusic let them reach the caller.
 */
package com.elribex.music.player.database;

import android.content.Context;
import android.database.Cursor;

import com.elribex.music.player.bean.Music;
import com.elribex.music.player.bean.Songlist;

import java.util.ArrayList;

public class DatabaseManager
{
    private static DatabaseManager instance;

    /**
     * Double-checked: the unlocked test skips the lock once the instance exists, and the test
     * inside the lock keeps two threads from each creating one.
     */
    public static DatabaseManager getInstance()
    {
        if (instance == null)
        {
            synchronized (DatabaseManager.class)
            {
                if (instance == null)
                {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private DatabaseHelper helper = null;

    private DatabaseManager()
    {
    }

    /**
     * The first Context given builds the helper; later calls ignore their context and reuse it.
     */
    public final DatabaseHelper getDatabaseHelper(Context context)
    {
        if (helper == null)
        {
            helper = new DatabaseHelper(context);
        }
        return helper;
    }

    public final void insertSonglist(Context context, String id, String title)
    {
        // With "or ignore", an id already in SONGLIST leaves the old row and its title as they
        // are, and raises no error.
        getDatabaseHelper(context)
            .getWritableDatabase()
            .execSQL("insert or ignore into SONGLIST(id, title) values(?,?)", new String[]{id, title});
    }

    public final ArrayList<Songlist> getSonglists(Context context)
    {
        ArrayList<Songlist> list = new ArrayList<Songlist>();
        Cursor cursor = null;
        try
        {
            cursor = getDatabaseHelper(context)
                .getReadableDatabase()
                .rawQuery("select * from SONGLIST", null);
            // The cursor starts before the first row, so an empty table returns an empty list. An
            // exception midway returns the rows read so far.
            while (cursor.moveToNext())
            {
                Songlist songlist = new Songlist();
                // Columns are looked up by name because the query selects "*".
                songlist.id = cursor.getString(cursor.getColumnIndex("id"));
                songlist.title = cursor.getString(cursor.getColumnIndex("title"));
                list.add(songlist);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Adds music to the songlist only when no row with the same id and menu_id exists.
     */
    public final void insertMusic(Context context, String songlistId, Music music)
    {
        // inserts when the lookup fails as well
        boolean shouldInsert = true;
        Cursor cursor = null;
        try
        {
            cursor = getDatabaseHelper(context)
                .getReadableDatabase()
                .rawQuery("select * from MENU where id=? and menu_id=?", new String[]{music.id, songlistId});
            // Any existing row for this (id, songlistId) pair skips the insert; a failed lookup
            // leaves shouldInsert true.
            shouldInsert = cursor.getCount() <= 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        try
        {
            if (shouldInsert)
            {
                getDatabaseHelper(context)
                    .getWritableDatabase()
                    .execSQL(
                        "insert into MENU(menu_id, id, author, title, lrc, pic, url) values(?,?,?,?,?,?,?)",
                        new String[]{songlistId, music.id, music.author, music.title, music.lrc, music.pic, music.url});
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void deleteMusic(Context context, String songlistId, String id)
    {
        // Removes every MENU row for this songlist and track pair, and none if no row matches. The
        // SONGLIST row itself is kept.
        getDatabaseHelper(context)
            .getWritableDatabase()
            .execSQL("delete from MENU where menu_id=? and id=?", new String[]{songlistId, id});
    }

    /**
     * An unknown songlistId, or a failed query, yields an empty list rather than null.
     */
    public final ArrayList<Music> getMusicList(Context context, String songlistId)
    {
        ArrayList<Music> list = new ArrayList<Music>();
        Cursor cursor = null;
        try
        {
            cursor = getDatabaseHelper(context)
                .getReadableDatabase()
                .rawQuery("select * from MENU where menu_id=?", new String[]{songlistId});
            while (cursor.moveToNext())
            {
                Music music = new Music();
                music.id = cursor.getString(cursor.getColumnIndex("id"));
                music.author = cursor.getString(cursor.getColumnIndex("author"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.lrc = cursor.getString(cursor.getColumnIndex("lrc"));
                music.pic = cursor.getString(cursor.getColumnIndex("pic"));
                music.url = cursor.getString(cursor.getColumnIndex("url"));
                list.add(music);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }
}
