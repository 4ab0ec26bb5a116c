// Stands in for the Android host under Robolectric: the MediaStore provider (authority "media") with the
// audio table and the artists and albums views that util/MediaQuery reads, and the scanner's "scan_file" call.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key, _data text unique, _display_name text,"
                + " title text, title_key text, artist text, artist_id integer, artist_key text,"
                + " album text, album_id integer, album_key text, duration integer, is_music integer)");
        db.execSQL("create view artists as select artist_id as _id, artist, artist_key,"
                + " count(distinct album_id) as number_of_albums, count(*) as number_of_tracks"
                + " from audio group by artist_id");
        db.execSQL("create view albums as select album_id as _id, album, album_key, artist, null as album_art,"
                + " count(*) as numsongs from audio group by album_id");
        return true;
    }

    /** Adds or refreshes a WAV file's row; artists and albums get one id per distinct name. */
    public Uri add(File file) throws IOException {
        Wav wav = Wav.read(file);
        if (wav == null) {
            return null;
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("title", wav.title);
        // The _key columns hold just the lower-cased names here, whereas the platform derives them
        // with MediaStore.Audio.keyFor, so sorting on them can differ from a device.
        row.put("title_key", wav.title.toLowerCase());
        row.put("artist", wav.artist);
        row.put("artist_id", idOf("artist_id", "artist", wav.artist));
        row.put("artist_key", wav.artist.toLowerCase());
        row.put("album", wav.album);
        row.put("album_id", idOf("album_id", "album", wav.album));
        row.put("album_key", wav.album.toLowerCase());
        row.put("duration", wav.duration);
        row.put("is_music", 1);
        long id = db.insertWithOnConflict("audio", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    private long idOf(String idColumn, String nameColumn, String name) {
        Cursor c = db.rawQuery("select " + idColumn + " from audio where " + nameColumn + "=?", new String[]{name});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        return DatabaseUtils.longForQuery(db, "select ifnull(max(" + idColumn + "), 0) + 1 from audio", null);
    }

    /** MediaScannerConnection's scan of one path: a WAV file there gets its row, a missing file loses it. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (MediaStore.SCAN_FILE_CALL.equals(method)) {
            File file = new File(arg);
            try {
                Uri uri = file.isFile() ? add(file) : null;
                if (uri == null) {
                    db.delete("audio", "_data=?", new String[]{file.getAbsolutePath()});
                }
                result.putParcelable("android.intent.extra.STREAM", uri);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /** content://media/external/audio/{media,artists,albums}[/id] */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // The volume segment is not checked and only the audio media, artists and albums paths are
        // served, unlike the platform, which keeps its volumes apart and serves more tables.
        String table = path.size() >= 3 && path.get(1).equals("audio") ? path.get(2) : "";
        switch (table) {
            case "media":
                table = "audio";
                break;
            case "artists":
            case "albums":
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (path.size() > 3) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{path.get(3)});
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform returns MIME types such as
        // MediaStore.Audio.Media.CONTENT_TYPE.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update all throw here, whereas the platform provider accepts them
        // from callers with write access.
        throw new UnsupportedOperationException("The app adds media through the scanner");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app drops media through the scanner");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not update media");
    }
}
