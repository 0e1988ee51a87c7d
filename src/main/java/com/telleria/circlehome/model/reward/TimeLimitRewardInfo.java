/*
 * Holds a time-limit extension reward for one category, with the category id and the date kept as
 * strings.
 */
package com.telleria.circlehome.model.reward;

import java.io.Serializable;

public class TimeLimitRewardInfo implements Serializable {

    String mCategoryId;

    int mExtension;

    String mDate;

    /**
     * An empty reward uses category "-1", extension 0 and the date "0".
     */
    public TimeLimitRewardInfo() {
        this.mCategoryId = "-1";
        this.mExtension = 0;
        this.mDate = "0";
    }

    public TimeLimitRewardInfo(String categoryId, int extension, String date) {
        this.mCategoryId = categoryId;
        this.mExtension = extension;
        this.mDate = date;
    }

    public String getCategoryId() {
        return this.mCategoryId;
    }

    public void setCategoryId(String catId) {
        this.mCategoryId = catId;
    }

    public void setExtension(int extension) {
        this.mExtension = extension;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public int getExtension() {
        return this.mExtension;
    }

    public String getDate() {
        return this.mDate;
    }

    /**
     * The text starts with ", catId: ", so it reads as a continuation when appended after other
     * text.
     */
    @Override // java.lang.Object
    public String toString() {
        return ", catId: " + this.mCategoryId + ", extension: " + this.mExtension + ", date: " + this.mDate;
    }
}
