/*
 * Pairs a group id with a list of tracking URLs; AdModel parcels it inside its trackGroups list.
 */
package com.tortelix.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TrackGroup implements Parcelable {
    public int groupId;
    public List<String> urls;

    public TrackGroup() {
    }

    /**
     * Reads the id first and then the list, the order writeToParcel uses; changing the order on
     * one side only would shift every later field that AdModel reads.
     */
    protected TrackGroup(Parcel parcel) {
        groupId = parcel.readInt();
        urls = parcel.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(groupId);
        parcel.writeStringList(urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackGroup> CREATOR = new Creator<TrackGroup>() {
        @Override
        public TrackGroup createFromParcel(Parcel in) {
            return new TrackGroup(in);
        }

        @Override
        public TrackGroup[] newArray(int size) {
            return new TrackGroup[size];
        }
    };
}
