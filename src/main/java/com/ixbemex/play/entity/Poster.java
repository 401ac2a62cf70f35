/*
 * Poster data made Parcelable so it can travel as an Intent extra, as with the POSTER extra the
 * download service receives. The parcel constructor must read the fields in exactly the order
 * writeToParcel writes them: the int id, then the title, image and duration strings.
 */
package com.ixbemex.play.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Poster implements Parcelable {

    private final Integer id;
    private final String title;
    private final String image;
    private final String duration;

    public Poster(Integer id, String title, String image, String duration) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.duration = duration;
    }

    /**
     * If one of the two orders changes, the other must change the same way, or the fields come
     * back shifted.
     */
    protected Poster(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
        duration = in.readString();
    }

    public static final Creator<Poster> CREATOR = new Creator<Poster>() {
        @Override
        public Poster createFromParcel(Parcel in) {
            return new Poster(in);
        }

        @Override
        public Poster[] newArray(int size) {
            return new Poster[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes id, so parcelling a Poster with a null id throws NullPointerException.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
        // writeString accepts null and readString returns it, so a null duration survives the
        // round trip.
        dest.writeString(duration);
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /**
     * May be null when the poster has no known duration.
     */
    public String getDuration() {
        return duration;
    }
}
