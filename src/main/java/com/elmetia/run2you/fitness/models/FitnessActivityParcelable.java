/*
 * Carries one live-stats snapshot of a running workout inside an Intent extra. writeToParcel and
 * the Parcel constructor handle the same sequence of values, so their order must stay identical.
 * Adding or moving a field in one without the other shifts every later read. Booleans travel as a
 * single byte, 1 or 0. Android rebuilds instances through CREATOR, and describeContents reports no
 * file descriptors.
 */
package com.elmetia.run2you.fitness.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class FitnessActivityParcelable implements Parcelable {
    public Location currentLocation;
    public float currentSpeed;
    public float totalDistance;
    public float currentAltitude;
    public float maxAltitude;
    public float minAltitude;
    public String elapsedTime;
    public float averageSpeed;
    public float maxSpeed;
    public float initialAltitude;
    public double totalCalories;
    public boolean isPaused;
    public int stepCount;
    public boolean isAutoPaused;
    public String currentPace;
    public String avgPace;
    public double powerWatts;


    /**
     * Used by the producer, which then fills the public fields directly.
     */
    public FitnessActivityParcelable() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, starting with currentLocation, which is
     * loaded through Location's class loader.
     */
    protected FitnessActivityParcelable(Parcel in) {
        currentLocation = in.readParcelable(Location.class.getClassLoader());
        currentSpeed = in.readFloat();
        totalDistance = in.readFloat();
        currentAltitude = in.readFloat();
        maxAltitude = in.readFloat();
        minAltitude = in.readFloat();
        averageSpeed = in.readFloat();
        elapsedTime = in.readString();
        isPaused = in.readByte() != 0;
        maxSpeed = in.readFloat();
        powerWatts = in.readDouble();
        totalCalories = in.readDouble();
        stepCount = in.readInt();
        isAutoPaused = in.readByte() != 0;
        currentPace = in.readString();
        avgPace = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence below is the wire contract that the Parcel constructor mirrors value for
        // value.
        dest.writeParcelable(currentLocation, flags);
        dest.writeFloat(currentSpeed);
        dest.writeFloat(totalDistance);
        dest.writeFloat(currentAltitude);
        dest.writeFloat(maxAltitude);
        dest.writeFloat(minAltitude);
        dest.writeFloat(averageSpeed);
        dest.writeString(elapsedTime);
        dest.writeByte((byte) (isPaused ? 1 : 0));
        dest.writeFloat(maxSpeed);
        dest.writeDouble(powerWatts);
        dest.writeDouble(totalCalories);
        dest.writeInt(stepCount);
        dest.writeByte((byte) (isAutoPaused ? 1 : 0));
        dest.writeString(currentPace);
        dest.writeString(avgPace);
    }

    public static final Parcelable.Creator<FitnessActivityParcelable> CREATOR = new Parcelable.Creator<FitnessActivityParcelable>() {
        @Override
        public FitnessActivityParcelable createFromParcel(Parcel in) {
            return new FitnessActivityParcelable(in);
        }

        @Override
        public FitnessActivityParcelable[] newArray(int size) {
            return new FitnessActivityParcelable[size];
        }
    };
}
