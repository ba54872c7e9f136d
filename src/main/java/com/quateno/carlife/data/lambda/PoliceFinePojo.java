/*
 * Holds one traffic fine (amount, description, time and place) and is Parcelable so LambdaSync can
 * carry a list of fines in a Bundle.
 */
package com.quateno.carlife.data.lambda;

import android.os.Parcel;
import android.os.Parcelable;

public class PoliceFinePojo implements Parcelable {


    private double price;
    private String description;
    private long timestamp;
    private String place;

    public PoliceFinePojo(double price, String description, long timestamp, String place) {
        this.price = price;
        this.description = description;
        this.timestamp = timestamp;
        this.place = place;
    }


    /**
     * Fields are read in the exact order writeToParcel() writes them: double, string, long,
     * string. Changing one side without the other misreads every later field.
     */
    PoliceFinePojo(Parcel in) {
        this.price = in.readDouble();
        this.description = in.readString();
        this.timestamp = in.readLong();
        this.place = in.readString();
    }

    /**
     * Bundle.getParcelableArrayList() uses this creator to rebuild the instances.
     */
    public static final Parcelable.Creator<PoliceFinePojo> CREATOR = new Parcelable.Creator<PoliceFinePojo>() {
        public PoliceFinePojo createFromParcel(Parcel in) {
            return new PoliceFinePojo(in);
        }

        public PoliceFinePojo[] newArray(int size) {
            return new PoliceFinePojo[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(price);
        out.writeString(description);
        out.writeLong(timestamp);
        out.writeString(place);
    }


    public double getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
