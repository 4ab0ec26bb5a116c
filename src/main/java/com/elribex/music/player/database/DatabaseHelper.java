/*
 * Opens player.db at schema version 1 and, on first creation, makes SONGLIST with a unique id and
 * MENU, which links tracks to songlists by menu_id. onUpgrade is empty.
 */
package com.elribex.music.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		super(context, "player.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// UNIQUE on id is what lets insertSonglist's "insert or ignore" drop a duplicate id.
		db.execSQL("create table if not exists SONGLIST(id varchar(100) UNIQUE, title varchar(100))");
		db.execSQL("create table if not exists MENU(menu_id varchar(100), id varchar(100), author varchar(100), title varchar(100), lrc varchar(100), pic varchar(100), url varchar(100))");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{}
}
