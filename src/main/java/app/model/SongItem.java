/*
 * Serializable record of one audio track, which SongLoader fills field by field, with setters for
 * the index, title, path, folder, album id and album art.
 */
package app.model;

import java.io.Serializable;

public class SongItem implements Serializable, Cloneable
{
    /**
     * Only setIndex sets this; SongLoader leaves it at 0.
     */
    public int index;
    /**
     * Title starts as an empty string and duration as 0 until a loader fills them.
     */
    public String title = "";
    public String path;
    public long duration = 0;
    public String album;
    public long albumId;
    public String albumArt;
    public String folder;
    public String artist;

    public String getPath()
    {
        return path;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAlbumId(long id) {
        this.albumId = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setAlbumArt(String file) {
        this.albumArt = file;
    }
}
