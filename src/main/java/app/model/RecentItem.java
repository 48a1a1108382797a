package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable recent-entry record with a media store id, title, path and duration text.
 */
public class RecentItem implements Parcelable
{
    public RecentItem(long id, String title, String path, String duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    public String title;
    public String path;
    public String duration;
    public long id;

    public int describeContents() {
        return 0;
    }

    /**
     * Write order is id, title, path, duration; the Parcel constructor must read in exactly this
     * order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeString(this.duration);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side corrupts
     * values.
     */
    private RecentItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.path = in.readString();
        this.duration = in.readString();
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
