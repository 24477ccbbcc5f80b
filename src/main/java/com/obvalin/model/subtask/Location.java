package com.obvalin.model.subtask;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked point, handed back by place search.
 */
public class Location implements Parcelable {

    private final double latitude;
    private final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in.readDouble(), in.readDouble());
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
