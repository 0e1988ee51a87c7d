/*
 * Holds serializable state for one hardware unit: firmware version, identifier, network status,
 * hotspot and paired network details, signal strength, and the online and compatibility flags.
 * Online status is also exposed as LiveData so that observers can follow changes. That LiveData is
 * transient and is created on first use by either getLiveDataIsOnline or setIsOnline.
 */
package com.telleria.circlehome.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.Serializable;

public class HWInfo implements Serializable {
    private static final long serialVersionUID = 571831344451l;
    private boolean mEnabled = false;
    private String mFWVersion = null;
    private String mCUUID = null;
    private String mNetStatus = null;
    private String mHotspotSSID = null;
    private String mHotspotPW = null;
    private String mPairedSSID = null;
    /**
     * Starts at -1000 until setRSSI supplies a reading.
     */
    private double mRSSI = -1000;
    private boolean mIsOnline = false;
    private boolean mCompatibleMode = false;


    private transient MutableLiveData<Boolean> liveIsOnline;


    public String getCUUID() {
        return mCUUID;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public String getFWVersion() {
        return mFWVersion;
    }

    public String getHotspotPW() {
        return mHotspotPW;
    }

    public String getHotspotSSID() {
        return mHotspotSSID;
    }

    public boolean getIsOnline() {
        return mIsOnline;
    }

    public boolean getIsCompatibleMode() {
        return mCompatibleMode;
    }

    /**
     * When the LiveData is created here, the current flag is posted so that new observers receive
     * it; postValue delivers on the main thread later, not immediately.
     */
    public LiveData<Boolean> getLiveDataIsOnline() {
        if (liveIsOnline == null) {
            liveIsOnline = new MutableLiveData<>();
            liveIsOnline.postValue(Boolean.valueOf(mIsOnline));
        }
        return liveIsOnline;
    }

    public String getNetworkStatus() {
        return mNetStatus;
    }

    public String getPairedSSID() {
        return mPairedSSID;
    }

    public double getRSSI() {
        return mRSSI;
    }


    public void setCUUID(String mCUUID) {
        this.mCUUID = mCUUID;
    }

    public void setCompatibleMode(boolean enCompatibleMode) {
        this.mCompatibleMode = enCompatibleMode;
    }

    public void setEnabled(boolean enEnabled) {
        this.mEnabled = enEnabled;
    }

    public void setFWVersion(String value) {
        mFWVersion = value;
    }

    public void setHotspotPW(String mHotspotPW) {
        this.mHotspotPW = mHotspotPW;
    }

    public void setHotspotSSID(String mHotspotSSID) {
        this.mHotspotSSID = mHotspotSSID;
    }

    /**
     * Updates the plain field at once and posts to the LiveData, creating it if needed, so both
     * getIsOnline and observers see the new value.
     */
    public void setIsOnline(boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
        if (liveIsOnline == null) {
            liveIsOnline = new MutableLiveData<>();
        }
        liveIsOnline.postValue(mIsOnline);
    }

    public void setNetworkStatus(String value) {
        this.mNetStatus = value;
    }

    public void setPairedSSID(String mPairedSSID) {
        this.mPairedSSID = mPairedSSID;
    }

    public void setRSSI(double rSSI) {
        this.mRSSI = rSSI;
    }

    /**
     * Prints only the cuuid, so the other fields, including the hotspot password, stay out of this
     * string.
     */
    public String toString() {
        return "HWInfo: cuuid=" + mCUUID;
    }
}
