/*
 * Static state shared by the playback classes: the playlist, the current index, the seek position,
 * a ready flag and three handlers, which start out null.
 */
package app.playback;

import android.os.Handler;

import java.util.ArrayList;

import app.model.SongItem;

public class PlaybackState {

    public static Handler statusHandler;
    public static Handler playHandler;
    public static Handler updateHandler;

    public static ArrayList<SongItem> playlist = new ArrayList<>();
    public static int seekPosition = 0;
    public static int position = 0;
    public static boolean ready = true;

}
