/*
 * Keeps process-wide song lists and a playlist file for the app. On start it stores itself in a
 * static field, creates AppPreferences and fills scannedSongs from SongLoader, deriving a songs
 * entry titled with each file name. The playlist JSON is copied from assets into the external
 * files dir once, read back whole as UTF-8, and parsed into MainActivity.playlist, replacing its
 * contents. The copy and the playlist load are not called here, so callers must copy before
 * loading; otherwise the parse throws, is caught, and the playlist stays as it was.
 */
package obdelor.info.videotomp3cuter;

import android.app.Application;
import android.util.Log;

import app.model.SongItem;
import app.prefs.AppPreferences;
import app.media.SongLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import obdelor.info.videotomp3cuter.activity.MainActivity;

public class MyApplication extends Application {

    public static MyApplication instance;
    public JSONArray playlistSongs;
    public static ArrayList<SongItem> scannedSongs = new ArrayList<SongItem>();
    /**
     * Filled only by appending, so each loadScannedSongs call adds another entry per scanned song.
     */
    public static ArrayList<SongItem> songs = new ArrayList<SongItem>();


    public void copyPlaylistFromAssets() {
        // Copy the bundled playlist only if it is not yet in the app's external files dir
        File internalStorageFile = new File(getExternalFilesDir(null), "playlisySong.json");
        // An existing file, even one changed since, is never overwritten.
        if (!internalStorageFile.exists()) {
            InputStream is = null;
            OutputStream os = null;

            try {
                is = getAssets().open("playlist/playlisySong.json");
                os = new FileOutputStream(internalStorageFile);

                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream; only length bytes are written because the last
                // chunk may not fill the buffer.
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: playlist/playlisySong.json", e);
                e.printStackTrace();
                // A partial copy is removed so the next start copies the file again.
                internalStorageFile.delete();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }
    public void loadScannedSongs(){
        scannedSongs = SongLoader.loadSongs(getApplicationContext());

        for (int i=0; i<scannedSongs.size(); i++)
        {
            SongItem song = new SongItem();
            String filePath = scannedSongs.get(i).getPath();
            // For "/sdcard/Music/a.mp3" the last slash is found and the name after it, "a.mp3", is
            // taken; a path with no slash gives -1 + 1 = 0 and keeps the whole string.
            String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
            song.setAlbumArt(scannedSongs.get(i).getAlbumArt());
            song.setTitle(fileName);
            songs.add(song);
        }
    }


    public void loadPlaylistSongs(){
        try {
            JSONObject reader = new JSONObject(readPlaylistJson());
            playlistSongs = reader.getJSONArray("playlistSong");
            // Cleared only after the JSON parses and has a "playlistSong" array, so a bad or
            // missing file leaves the current playlist untouched.
            MainActivity.playlist.clear();
            for (int j = 0; j < playlistSongs.length(); j++) {
                JSONObject songObject = playlistSongs.getJSONObject(j);
                String path = songObject.optString("path");
                String name = songObject.optString("name");
                String playlistName = songObject.optString("playlistname");
                // optInt yields 0 and optString yields "" when a key is absent, so incomplete
                // entries still load.
                int playlistPos = songObject.optInt("playlistpos");
                int audioId = songObject.optInt("audioId");
                String thumbPath = songObject.optString("thumbPath");
                SongItem song =new SongItem();
                //Store the songs Data including path folder etc to the object
                song.setPath(path);
                song.setTitle(name);
                song.setFolder(playlistName);
                song.setIndex(playlistPos);
                song.setAlbumId(audioId);
                song.setAlbumArt(thumbPath);
                MainActivity.playlist.add(song);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public String readPlaylistJson(){
        String json = null;
        try {

            FileInputStream fis = new FileInputStream(new File(getExternalFilesDir(null),"playlisySong.json"));
            // The buffer is sized from available(), and the bytes are then decoded as UTF-8.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // A missing file, for example one not yet copied from assets, ends up here.
            return null;
        }
        return json;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any loading, so getInstance returns this object to code run later.
        instance=this;
        new AppPreferences(getApplicationContext());
        loadScannedSongs();
    }

}
