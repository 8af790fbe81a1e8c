/*
 * Holds a Pak's data and makes it Parcelable so it can pass through Android Parcels. Only id, text
 * and username go into the parcel, and the Parcel constructor reads them back in the same order.
 * The other fields come back null.
 */
package com.dalraria.pak;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Pak implements Parcelable {

    Integer id;
    String text;
    String username;
    Integer userID;
    Integer numberPosts;
    Post[] topPosts;
    Date date;

    //Juste id et text
    public Pak(Integer id, String text){
        this.id = id;
        this.text = text;
    }

    //Attributs complets
    public Pak(Integer id, Integer userID, String username, String text, Integer numberPosts, Post[] topPosts, Date date) {
        this.id = id;
        this.userID = userID;
        this.username = username;
        this.text = text;
        this.numberPosts = numberPosts;
        this.topPosts = topPosts;
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes id, so id must be non-null when parceling, for example after the server
        // has assigned it. The write order here must match the reads in Pak(Parcel).
        dest.writeInt(id);
        dest.writeString(this.text);
        dest.writeString(this.username);
    }
    public static final Parcelable.Creator<Pak> CREATOR =
            new Parcelable.Creator<Pak>() {
                public Pak createFromParcel(Parcel in) {
                    return new Pak(in);
                }

                public Pak[] newArray(int size) {
                    return new Pak[size];
                }
            };

    public Pak(Parcel in){
        this.id = in.readInt();
        this.text = in.readString();
        this.username = in.readString();
    }


}
