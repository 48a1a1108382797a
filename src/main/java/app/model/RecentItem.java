package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable recent-entry record with a timestamp, title, path and album.
 */
public class RecentItem implements Parcelable
{
    public RecentItem(long time, String title, String path, String album) {
        this.time = time;
        this.title = title;
        this.path = path;
        this.album = album;
    }

    public String title;
    public String path;
    public String album;
    public long time;

    public int describeContents() {
        return 0;
    }

    /**
     * Write order is time, title, path, album; the Parcel constructor must read in exactly this
     * order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.time);
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeString(this.album);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side corrupts
     * values.
     */
    private RecentItem(Parcel in) {
        this.time = in.readLong();
        this.title = in.readString();
        this.path = in.readString();
        this.album = in.readString();
    }

    public final static Creator<RecentItem> CREATOR = new Creator<RecentItem>() {
        @Override
        public RecentItem createFromParcel(Parcel in) {
            return new RecentItem(in);
        }

        @Override
        public RecentItem[] newArray(int size) {
            return new RecentItem[size];
        }
    };
}
