/*
 * Describes a reward option that is a titled entry, a bedtime reward or a time-limit reward,
 * tagged with an int type. Every instance gets a fresh random UUID as its id and starts disabled.
 */
package com.telleria.circlehome.model.reward;

import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;

import java.util.UUID;

public class RewardItem {

    boolean enabled;

    String id;

    int rewardType;

    BedTimeInfo bedTime;

    TimeLimitInfo timeLimit;

    String title;

    /**
     * Each constructor chains here first, so no reward is created without an id, and two rewards
     * built from the same values still get different ids.
     */
    public RewardItem() {
        this.enabled = false;
        this.id = UUID.randomUUID().toString();
    }

    public RewardItem(String title, int rewardType) {
        this();
        this.title = title;
        this.rewardType = rewardType;
    }

    /**
     * A bedtime reward clears the time limit and leaves bedTime as its only payload, with the
     * title null; the time-limit constructor does the reverse.
     */
    public RewardItem(BedTimeInfo bedTime, int id, int rewardType) {
        this();
        this.bedTime = bedTime;
        this.timeLimit = null;
        this.rewardType = rewardType;
    }

    public RewardItem(TimeLimitInfo timeLimit, int id, int rewardType) {
        this();
        this.bedTime = null;
        this.timeLimit = timeLimit;
        this.rewardType = rewardType;
    }

    public RewardItem(BedTimeInfo bedTime, int rewardType) {
        this();
        this.bedTime = bedTime;
        this.timeLimit = null;
        this.rewardType = rewardType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public BedTimeInfo getBedTime() {
        return this.bedTime;
    }

    public TimeLimitInfo getTimeLimit() {
        return this.timeLimit;
    }

    public String getId() {
        return this.id;
    }

    public int getType() {
        return this.rewardType;
    }

    public void setIndex(int index) {
    }

    /**
     * Only the non-null parts are appended after the type; for example, type 2 with the title
     * "Extra hour" prints "type: 2 title: Extra hour".
     */
    @Override // java.lang.Object
    public String toString() {
        StringBuilder rewardItemStr = new StringBuilder();
        rewardItemStr.append("type: ").append(getType());
        if (this.title != null) {
            rewardItemStr.append(" title: ").append(this.title);
        }
        if (this.bedTime != null) {
            rewardItemStr.append(" bedtime: ").append(this.bedTime.toString());
        }
        if (this.timeLimit != null) {
            rewardItemStr.append(" time limit: ").append(this.timeLimit.toString());
        }
        return new String(rewardItemStr);
    }
}
