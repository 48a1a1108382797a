/*
 * Keeps string lists and a few playback values in the default SharedPreferences. A list is saved
 * as one string, with its elements joined by PREFS_SEPARATOR. getList splits that string back into
 * a new ArrayList that can be changed.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class StringListStore {
    private static final String PREFS_SEPARATOR = "\u201a\u2017\u201a";

    public SharedPreferences prefs;

    public StringListStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<String> getList(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), PREFS_SEPARATOR)));
    }

    /**
     * Example: ["a", "b"] is saved as a, then the separator, then b; apply writes to disk in the
     * background, but a later getList in the same process sees the new value at once.
     */
    public void putList(String key, ArrayList<String> stringList) {
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        prefs.edit().putString(key, TextUtils.join(PREFS_SEPARATOR, myStringList)).apply();
    }

    public void storeSongposition(int position) {
        prefs.edit().putInt("songposition", position).apply();
    }

    public void createSongName(String name) {
        prefs.edit().putString("songname", name).apply();
    }

    public void createIsPlaying(int isPlaying) {
        prefs.edit().putInt("isplaying", isPlaying).apply();
    }

    public void createTotalDuration(String duration) {
        prefs.edit().putString("totalduration", duration).apply();
    }

    public void createCurrentDuration(int duration) {
        prefs.edit().putInt("currentduration", duration).apply();
    }
}
