/*
 * Describes one named feature: its enabled flag, an optional string value, optional start actions
 * and an optional broadcast receiver. The name comes either from the toString of a
 * Constants.FEATURE constant or directly from a string. Each constructor sets only some of the
 * fields and leaves the rest null.
 */
package com.telleria.circlehome.model;

import android.content.BroadcastReceiver;

import com.telleria.circlehome.Constants;

import java.io.Serializable;

public class FeatureInfo implements Serializable {

    private boolean mIsEnabled;
    private String  mName;
    private String[] mActions;
    /**
     * Transient, so it is not serialized and reads back as null after deserialization.
     */
    private transient BroadcastReceiver startReceiver;
    private String mValue;

    /**
     * The only constructor that stores a value; it enables the feature and leaves the actions
     * null.
     */
    public FeatureInfo(Constants.FEATURE feature, String value, BroadcastReceiver startRec) {
        startReceiver = startRec;
        mName = feature.toString();
        this.mValue = value;
        mIsEnabled = true;
    }

    public boolean getIsEnabled() {
        return mIsEnabled;
    }

    public String getName() {
        return mName;
    }

    public String[] getStartActions() {
        return mActions;
    }

    public BroadcastReceiver getStartReceiver() {
        return startReceiver;
    }

    public String getValue() {
        return mValue;
    }

    public void setEnabled(boolean enabled) {
        this.mIsEnabled = enabled;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public FeatureInfo(Constants.FEATURE feature, boolean enabled, BroadcastReceiver startRec, String... actions) {
        startReceiver = startRec;
        mName = feature.toString();
        mActions = actions;
        mIsEnabled = enabled;
    }

    public FeatureInfo(String name, boolean enabled, BroadcastReceiver startRec, String... actions) {
        startReceiver = startRec;
        mName = name;
        mActions = actions;
        mIsEnabled = enabled;
    }

    /**
     * Without an explicit flag the feature starts disabled, unlike the value constructor, which
     * starts enabled.
     */
    public FeatureInfo(String name, BroadcastReceiver startRec, String... actions) {
        startReceiver = startRec;
        mName = name;
        mActions = actions;
        mIsEnabled = false;
    }

    /**
     * Leaves the actions, value and receiver null.
     */
    public FeatureInfo(Constants.FEATURE feature, boolean enabled) {
        mName = feature.toString();
        mIsEnabled = enabled;
    }

    public FeatureInfo(String feature, boolean enabled) {
        mName = feature;
        mIsEnabled = enabled;
    }

}
