/*
 * Holds one off-time reward: the off-time id, extensions at its start and end, and a date kept as
 * a string.
 */
package com.telleria.circlehome.model.reward;

import java.io.Serializable;

public class OffTimeRewardInfo implements Serializable {

    int mOffTimeId;

    int mStartExtension;

    int mEndExtension;

    String mDate;

    /**
     * An empty reward uses id -1, zero extensions and the date "0".
     */
    public OffTimeRewardInfo() {
        this.mOffTimeId = -1;
        this.mStartExtension = 0;
        this.mEndExtension = 0;
        this.mDate = "0";
    }

    /**
     * For a start-only extension; the end extension is set to 0.
     */
    public OffTimeRewardInfo(int offTimeId, int startExt, String date) {
        this.mOffTimeId = offTimeId;
        this.mStartExtension = startExt;
        this.mEndExtension = 0;
        this.mDate = date;
    }

    /**
     * Sets all four values as given with no range checks, so negative extensions are stored
     * unchanged.
     */
    public OffTimeRewardInfo(int offTimeId, int startExt, int endExt, String date) {
        this.mOffTimeId = offTimeId;
        this.mStartExtension = startExt;
        this.mEndExtension = endExt;
        this.mDate = date;
    }

    public String getDate() {
        return this.mDate;
    }

    public void setOffTimeId(int offTimeId) {
        this.mOffTimeId = offTimeId;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public int getEndExtension() {
        return this.mEndExtension;
    }

    public void setEndExtension(int endExt) {
        this.mEndExtension = endExt;
    }

    public int getOffTimeId() {
        return this.mOffTimeId;
    }

    public void setStartExtension(int startExt) {
        this.mStartExtension = startExt;
    }

    public int getStartExtension() {
        return this.mStartExtension;
    }

    /**
     * For example, id 3 with start 15 and end 0 on date d prints "offTimeId: 3, start extension:
     * 15, end extension: 0, date: d".
     */
    @Override // java.lang.Object
    public String toString() {
        return "offTimeId: " + this.mOffTimeId + ", start extension: " + this.mStartExtension + ", end extension: " + this.mEndExtension + ", date: " + this.mDate;
    }
}
