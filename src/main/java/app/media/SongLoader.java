/*
 * Builds the list of audio tracks from the external MediaStore, newest modified first. Each row
 * with a non-zero duration becomes a SongItem with its path, title, album, album id, artist and an
 * album-art content URI. A song is kept only if its file exists on disk. Any exception is printed,
 * and the songs gathered up to that point are returned.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import app.model.SongItem;

public class SongLoader {

    public static ArrayList<SongItem> loadSongs(Context context) {
        ArrayList<SongItem> songList = new ArrayList<>();
        try {
            // Rows whose file path matches this LIKE pattern are left out of the query, so files
            // under that folder never appear.
            String select = MediaStore.Audio.Media.DATA + " NOT LIKE '%/VideoToMP3/audio/%'";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, select, null, "date_modified desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SongItem song = new SongItem();
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    if (duration != 0) {
                        song.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                        song.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                        String datemod = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED));
                        song.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                        song.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                        song.albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                        song.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));

                        String path = song.path;
                        // The album id becomes the last path segment, so album id 42 yields an
                        // album-art URI ending in /42, and all tracks of one album share the same
                        // URI.
                        song.albumArt = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.albumId).toString();


                        File file = new File(path);
                        // A row whose file was deleted but is still indexed fails this check and
                        // is left out.
                        if (file.exists()) {
                            songList.add(song);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songList;
    }
}
