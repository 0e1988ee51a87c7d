/*
 * Stores a latitude, longitude and timestamp in serializable form and converts to and from
 * android.location.Location; each conversion copies just these three values.
 */
package com.telleria.circlehome.model.location;

import android.location.Location;

import com.telleria.circlehome.utils.AppLog;

import java.io.Serializable;

public class LocationInfo implements Serializable {

    private static final String TAG = LocationInfo.class.getCanonicalName();

    /**
     * Derived from the hash of the canonical class name, so moving or renaming the class changes
     * it and copies serialized earlier no longer read back.
     */
    private static final long serialVersionUID = TAG.hashCode();

    double mLatitude;

    double mLongitude;

    long mTimeStamp;

    /**
     * A blank location is all zeros, which getLocationObject turns into a point at latitude 0,
     * longitude 0.
     */
    public LocationInfo() {
        this.mLatitude = 0.0d;
        this.mLongitude = 0.0d;
        this.mTimeStamp = 0L;
    }

    public LocationInfo(Location location) {
        this.mLatitude = location.getLatitude();
        this.mLongitude = location.getLongitude();
        this.mTimeStamp = location.getTime();
    }

    public double getLatitude() {
        return this.mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public void setTime(long time) {
        this.mTimeStamp = time;
    }

    public double getLongitude() {
        return this.mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public long getTime() {
        return this.mTimeStamp;
    }

    /**
     * Builds a new Location on each call; fields other than the three copied keep Location's
     * defaults, and each call writes a debug log line.
     */
    public Location getLocationObject() {
        Location locationInfoObj = new Location("");
        locationInfoObj.setLatitude(getLatitude());
        locationInfoObj.setLongitude(getLongitude());
        locationInfoObj.setTime(getTime());
        AppLog.logDebug(TAG, "Location info obj result: " + locationInfoObj);
        return locationInfoObj;
    }

    @Override // java.lang.Object
    public String toString() {
        return "Latitude: " + this.mLatitude + " Longitude: " + this.mLongitude + " Timestamp: " + this.mTimeStamp;
    }
}
