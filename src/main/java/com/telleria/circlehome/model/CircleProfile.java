package com.telleria.circlehome.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.lifecycle.MutableLiveData;

import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.filter.model.CustomSwitch;
import com.telleria.circlehome.filter.model.FilterSetting;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.model.devices.GoDeviceInfo;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.model.reward.TimeLimitRewardInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.net.profile.ProfileSync;
import com.telleria.circlehome.repositories.ProfileRepository;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.BedTimeUtils;
import com.telleria.circlehome.utils.TimeLimitUtils;
import com.tornevan.circle.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Singleton;

/**
 * Profile model. It is Serializable, but the bitmap and LiveData fields are transient. After
 * deserialization they are null until a getter or setter recreates them. The static editable
 * instance is shared by all callers.
 */
@Singleton
public class CircleProfile extends ProfileSync implements Comparable<CircleProfile>, Serializable {

    private static final String LOG_TAG = CircleProfile.class.getCanonicalName();
    /**
     * The ID is the hash of the canonical class name, so renaming or moving this class changes it,
     * and profiles serialized under the old name then fail to deserialize.
     */
    private static final long serialVersionUID = LOG_TAG.hashCode();

    private String mPid;
    private String mName;
    private String mAgeCategory;
    private int mAgeCategoryColor;
    private String mMode;
    private String mRole;
    private byte[] mPhotoData;
    /**
     * Not serialized, so it is null after deserialization until setBitmapFromPhotoData or
     * setPhotoBitmap runs.
     */
    private transient Bitmap photoBitmap;
    private boolean mIsDeleted;
    private boolean mSafeSearchToggle;
    // the single editable profile instance; replaced as a whole when re-created
    private static CircleProfile sEditableInstance = null;
    private List<DeviceInfo> mDeviceList;
    /**
     * Transient, so it is null after deserialization. Every getter and setter that touches one of
     * these recreates it first.
     */
    private transient MutableLiveData<byte[]> livePhotoData;
    private transient MutableLiveData<String> liveNameData;
    private transient MutableLiveData<Boolean> liveStatusData;

    /*** Filtering ******/
    private List<CategoryInfo> mFilterSettingsList;

    /*** Filter Extensions **********/
    private List<CustomSwitch> mCustomSwitchList;

    // category id to state
    private HashMap<String, String> mCategoryStateMap;
    // platform id to state
    private HashMap<String, String> mPlatformStateMap;


    /*** Bedtime ******/
    private BedTimeInfo mBedTimeInfoWeekday;
    private BedTimeInfo mBedTimeInfoWeekend;
    private boolean mBedTimeDirtyFlag;

    /** Off time ******/
    private List<OffTimeInfo> mOffTimeList;
    private boolean mOffTimeDirtyFlag;

    /*** Time Limits ******/
    private String mTimeLimitWeekdayStr;
    private String mTimeLimitWeekendStr;
    private List<TimeLimitInfo> mTimeLimitsList;
    private boolean mTimeLimitsToggle;
    private boolean mStartedTimeLimits;

    /*** Rewards ******/
    private Map<String, List<TimeLimitRewardInfo>> mTimeLimitRewardsMap;
    private Map<Integer, List<OffTimeRewardInfo>> mOffTimeRewardsMap;

    private String mProfileBadge;

    private boolean mAwolDeviceStatus;


    public CircleProfile() {
        setName(null);
        mFilterSettingsList = null;
        setTimeLimitsList(null);
        mCategoryStateMap = new HashMap<>();
        mPlatformStateMap = new HashMap<>();
        mDeviceList = null;
        mBedTimeInfoWeekday = null;
        mBedTimeInfoWeekend = null;
        mOffTimeList = new ArrayList<>();
        mAgeCategory = "None";
        // -1 means "not resolved yet". getColorForAgeCategory fills it lazily, and setAgeCategory
        // resets it.
        mAgeCategoryColor = -1;
        setMode("Filter", null);
        mPid = null;
        mRole = null;
        mTimeLimitsToggle = false;
        mStartedTimeLimits = false;
        setPhotoData(null);
        photoBitmap = null;
        mIsDeleted = false;
        setTimeLimitsRewardsMap(new HashMap<String, List<TimeLimitRewardInfo>>());
        setOffTimeRewardsMap(new HashMap<Integer, List<OffTimeRewardInfo>>());
        mCustomSwitchList = null;
        mBedTimeDirtyFlag = false;
        setOffTimeDirtyFlag(false);
        setTimeLimitWeekdayString(null);
        setTimeLimitWeekendString(null);

        setAwolDeviceStatus(false);
    }

    /**
     * Get the one editable instance of a profile. If it is the first time the method is called, create a new, default profile.
     *
     * @return A reference to the editable profile. Don't modify it directly!
     */
    public static CircleProfile getEditableInstance(Context appContext) {
        // Created lazily on first use. Every call also refreshes the restore cache with the
        // current instance, even when it was already there.
        if (sEditableInstance == null) {
            sEditableInstance = new CircleProfile();
        }
        CacheMediator.getInstance().updateProfileToRestore(sEditableInstance, appContext);
        return sEditableInstance;
    }

    /**
     * Check new bedtime information for overlap with current bedtime.
     * Removes the days of the kept bedtime from the other bedtime to avoid overlap.
     */
    public static void unsetBedTimeDays(final BedTimeInfo keep,
                                        final BedTimeInfo unset) {
        // Removes from 'unset' every day that 'keep' applies to, so no day belongs to both
        // bedtimes. For example, if keep covers days 1 to 5 and unset covers 0, 5 and 6, unset
        // ends with 0 and 6. The 'unset' object is changed in place. If either argument is null,
        // nothing changes.
        final boolean[] unsetBedTimeDaysBtKeep = new boolean[7];
        final boolean[] unsetBedTimeDaysBtUnset = new boolean[7];
        if (keep == null || unset == null) {
            AppLog.logDebug(LOG_TAG, "unsetBedTimeDays keep/unset null");
            return;
        }
        //get days
        keep.getApplicableDays(unsetBedTimeDaysBtKeep);
        unset.getApplicableDays(unsetBedTimeDaysBtUnset);

        for (int i=0; i<7; ++i) {
            if (unsetBedTimeDaysBtKeep[i]) {
                unsetBedTimeDaysBtUnset[i] = false;
            }
        }
        //set days
        unset.setApplicableDays(unsetBedTimeDaysBtUnset);
    }

    /**
     * Sets current editable instance to profile that was last created, and updates cache to restore
     */
    public static void setLastCreatedProfileInstance(final Context appContext) {
        final CacheMediator cache = CacheMediator.getInstance();
        final List<String> createdPids = cache.getCreatedProfilePids();
        // Does nothing when no profiles were created. Otherwise the last created pid is taken to
        // be the last element of the list.
        if (createdPids != null && !createdPids.isEmpty()) {
            final String lastProfilePid = createdPids.get(createdPids.size()-1);
            final CircleProfile lastCreatedProfile = cache.getCachedProfile(lastProfilePid);
            setEditableInstance(lastCreatedProfile, appContext);
        }
    }

    public static void refreshEditableInstance(final Context appContext) {
        final CircleProfile editableProfile = getEditableInstance(appContext);
        final CacheMediator cache = CacheMediator.getInstance();
        // getPid never returns null. A profile without a pid is looked up as "".
        final String profilePid = editableProfile.getPid();
        final CircleProfile cachedProfile = cache.getCachedProfile(profilePid);
        setEditableInstance(cachedProfile, appContext);
    }

    private void readObject(
            final ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
    }

    /**
     * Destroy the current editable instance of a profile.
     * Clears the saved current profile.
     */
    public static CircleProfile resetEditableInstance(Context appContext) {
        // Order matters: the new blank instance is registered for restore before the saved current
        // profile is cleared.
        sEditableInstance = new CircleProfile();
        CacheMediator.getInstance().updateProfileToRestore(sEditableInstance, appContext);
        Profile.clearCurrentProfile(appContext);
        return sEditableInstance;
    }

    /**
     * Set the editable instance. Careful, will live on until replaced.
     *
     * @param newEditableInstance the profile to edit.
     */
    public static void setEditableInstance(CircleProfile newEditableInstance, Context appContext) {
        // The instance is stored, registered for restore and saved as the current profile, in that
        // order.
        sEditableInstance = newEditableInstance;
        CacheMediator.getInstance().updateProfileToRestore(sEditableInstance, appContext);
        Profile.saveCurrentProfile(appContext, newEditableInstance);
    }

    /**
     * Add a device(uid) to the profile. The device(uid) should be validated before calling this method.
     *
     * @param device uid
     */
    public void addDevice(DeviceInfo device) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        // Duplicates are detected through DeviceInfo.equals. A null device is added once, and a
        // second null is dropped without a warning.
        if (!mDeviceList.contains(device)) {
            mDeviceList.add(device);
        } else {
            if (device != null) {
                AppLog.logWarning(LOG_TAG, "Tried to add duplicate device to profile devices " + device.getDisplayName() + ", name=" + getName());
            }
        }
    }

    /**
     * Adds the bedtime to the offtime list if it is not already in the list.
     * Otherwise, replaces the existing item that matches 'updatedOffTimeInfo's id.
     * @param updatedOffTimeInfo the offtime to add/update from list
     * @return boolean for whether or not updated id exists in mOffTimeList
     */
     public boolean addOrUpdateOffTime(OffTimeInfo updatedOffTimeInfo) {
        AppLog.logDebug(LOG_TAG, "addOrUpdateOffTime START addMe=" + updatedOffTimeInfo);
        int addMeId = updatedOffTimeInfo.getId();
        AppLog.logDebug(LOG_TAG, "addOrUpdateOffTime addMe id:" + addMeId);
        int updated = 0;
        // Every entry with a matching id gets the new values copied into it, not just the first.
        // The list keeps its own objects.
        for (final OffTimeInfo existingOfftime : getOffTimeList()) {
            final int cId = existingOfftime.getId();
            AppLog.logDebug(LOG_TAG, "addOrUpdateOffTime cId: " + cId);
            if (cId == addMeId) {
                AppLog.logDebug(LOG_TAG, "addOrUpdateOffTime updating off time " + cId);
                //copy over new bedtime info to current item in list
                existingOfftime.copy(updatedOffTimeInfo);
                AppLog.logDebug(LOG_TAG, "addOrUpdateOffTime oti=" + existingOfftime);
                updated++;
            }
        }
        // When no id matched, the passed object itself is appended, so later changes to it show up
        // in the list.
        if (updated <= 0) {
            AppLog.logDebug(LOG_TAG, "addOrUpdateOffTime added new off time");
            mOffTimeList.add(updatedOffTimeInfo);
        }

        AppLog.logDebug(LOG_TAG, "addOrUpdateOffTime END addMe=" + updatedOffTimeInfo);
        return updated > 0;
    }

    public boolean checkBedTimeWeekdayOverlap(OffTimeInfo offTimeInfo) {
        if (mBedTimeInfoWeekday != null && offTimeInfo.intersects(mBedTimeInfoWeekday)) {
            AppLog.logDebug(LOG_TAG, "checkBedTimeWeekdayOverlap true");
            return true;
        }
        return false;
    }

     public boolean checkBedTimeWeekendOverlap(OffTimeInfo offTimeInfo) {
         if (mBedTimeInfoWeekend != null && offTimeInfo.intersects(mBedTimeInfoWeekend)) {
             AppLog.logDebug(LOG_TAG, "checkBedTimeWeekendOverlap true");
             return true;
         }
         return false;
     }

    /**
     * Profile age category
     *
     * @return age category, including "None" category
     */
    public String getAgeCategory() {
        return mAgeCategory;
    }

    public int getAllOffTimeRewardCount() {
        int rewardCount = 0;
        if (getOffTimeRewardsMap().isEmpty()) {
            AppLog.logDebug(LOG_TAG, "getAllOffTimeRewardCount empty reward map");
            return rewardCount;
        }
        for (final List<OffTimeRewardInfo> otrList : getOffTimeRewardsMap().values()) {
            for (final OffTimeRewardInfo otr : otrList) {
                // Entries dated today count whatever their extension is. Recurring entries (date
                // "0") count only with a positive start extension.
                if ((otr.getDate().equalsIgnoreCase(UiHelper.getCurrentDateKey()))
                        || (otr.getDate().equalsIgnoreCase("0") && otr.getStartExtension() > 0)) {
                    ++rewardCount;
                }
            }
        }
        AppLog.logDebug(LOG_TAG, "offtime reward map size " + rewardCount);
        return rewardCount;
    }

    public boolean getAwolDeviceStatus(){
        return mAwolDeviceStatus;
    }

    public int getBadgeDrawable() {
        // The no-device badge takes precedence over any badge string. getDeviceCount is 0 when the
        // pid is null, so such a profile always gets this badge.
        if (getDeviceCount() == 0) {
            return R.drawable.ic_nodevice_badge;
        }
        if (mProfileBadge == null) {
            // -1 means no badge. Any badge string other than the three listed falls through to the
            // pause badge.
            return -1;
        }
        int resId;
        switch (mProfileBadge) {
            case "bedtime":
                resId = R.drawable.ic_bedtime_badge;
                break;
            case "timelimit":
                resId = R.drawable.ic_timelimit_badge;
                break;
            case "focustime":
                resId = R.drawable.ic_focustime_badge;
                break;
            default:
                resId = R.drawable.ic_pause_badge;
        }

        return resId;
    }

    /**
     * Gets Calendar object for tonight's bedtime (gets bedtime info applicable today and gets the start time for it)
     * @return the start time of tonight's bedtime, or the current time if none applies today
     */
    public Calendar getBedTimeCalendarObjectTonight() {
        Calendar now = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so this index runs from 0 to 6, matching
        // the 7-element day arrays.
        int DOW_IDX = now.get(Calendar.DAY_OF_WEEK) - 1;

        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        boolean[] daysWeekdayBt = new boolean[7];
        boolean[] daysWeekendBt = new boolean[7];

        if (weekdayBedTimeInfo != null) {
            weekdayBedTimeInfo.getApplicableDays(daysWeekdayBt);
        }
        if (weekendBedTimeInfo != null) {
            weekendBedTimeInfo.getApplicableDays(daysWeekendBt);
        }

        Calendar bedtime_cal_obj = Calendar.getInstance();
        // A day array is only filled when its bedtime is non-null, so a true entry makes the
        // dereference below safe. The weekday bedtime is checked first.
        if (daysWeekdayBt[DOW_IDX]) {
            //Set to bedtime for next weekday day
            bedtime_cal_obj.setTimeInMillis(weekdayBedTimeInfo.getBedTimeCalendarObject().getTimeInMillis());
        } else if (daysWeekendBt[DOW_IDX]) {
            //set to bedtime for next weekend day
            bedtime_cal_obj.setTimeInMillis(weekendBedTimeInfo.getBedTimeCalendarObject().getTimeInMillis());
        }
        // When no bedtime applies today, this is still the current time.
        return bedtime_cal_obj;
    }

    /**
     * Returns a comma-separated string for the Bedtime Active days
     * [0-6] where each value represents a day of the week (0 = Sunday, 6 = Saturday)
     *
     * @return bedtime days string
     */
    public String getBedTimeDaysParamString() {
        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        String daysString = "";
        // All the bedtime and off-time ParamString and ID methods list the weekday bedtime first,
        // then the weekend bedtime, then off times in list order. The Nth entries of each string
        // therefore describe the same schedule.
        if (weekdayBedTimeInfo != null) {
            daysString += weekdayBedTimeInfo.getDaysIdxString();
        }
        if (weekendBedTimeInfo != null) {
            // A comma is added only when both bedtimes exist, so a single bedtime gives no leading
            // or trailing comma.
            if (weekdayBedTimeInfo != null) {
                daysString += ",";
            }
            daysString += weekendBedTimeInfo.getDaysIdxString();
        }
        return daysString;
    }

    /**
     * Returns a comma-separated string for the Bedtime End time
     *
     * @return bedtime end string
     */
    public String getBedTimeEndParamString() {
        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        String endString = "";
        if (weekdayBedTimeInfo != null) {
            endString += weekdayBedTimeInfo.getAwakeTimeString();
        }
        if (weekendBedTimeInfo != null) {
            if (weekdayBedTimeInfo != null) {
                endString += ",";
            }
            endString += weekendBedTimeInfo.getAwakeTimeString();
        }
        return endString;
    }

    public BedTimeInfo getBedTimeInfoTonight() {
        Calendar now = Calendar.getInstance();
        int DOW_IDX = now.get(Calendar.DAY_OF_WEEK) - 1;

        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        boolean[] daysWeekdayBt = new boolean[7];
        boolean[] daysWeekendBt = new boolean[7];

        if (weekdayBedTimeInfo != null) {
            weekdayBedTimeInfo.getApplicableDays(daysWeekdayBt);
        }
        if (weekendBedTimeInfo != null) {
            weekendBedTimeInfo.getApplicableDays(daysWeekendBt);
        }

        if (daysWeekdayBt[DOW_IDX]) {
            return weekdayBedTimeInfo;
        } else if (daysWeekendBt[DOW_IDX]) {
            return weekendBedTimeInfo;
        } else {
            AppLog.logDebug(LOG_TAG, "getBedTimeInfoTonight returning null");
            return null;
        }
    }

    public BedTimeInfo getBedTimeInfoWeekday() {
        return mBedTimeInfoWeekday;
    }

    public BedTimeInfo getBedTimeInfoWeekend() {
        return mBedTimeInfoWeekend;
    }

    /**
     * Returns a comma-separated string for the Bedtime name strings
     *
     * @return bedtime name string
     */
    public String getBedTimeNameParamString() {
        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        String nameString = "";
        if (weekdayBedTimeInfo != null) {
            nameString += weekdayBedTimeInfo.getName();
        }
        if (weekendBedTimeInfo != null) {
            if (weekdayBedTimeInfo != null) {
                nameString += ",";
            }
            nameString += weekendBedTimeInfo.getName();
        }
        return nameString;
    }

    public int getBedTimeOnlyRewardCount() {
        int rewardCount = 0;
        if (getOffTimeRewardsMap().isEmpty()) {
            AppLog.logDebug(LOG_TAG, "getBedTimeOnlyRewardCount empty reward map");
            return rewardCount;
        }
        // Rewards for bedtimes live in the off-time reward map, keyed by the bedtime id. The
        // result is only ever 0 or 1.
        BedTimeInfo btInfo = getBedTimeInfoTonight();
        if (btInfo == null || !btInfo.isEnabled()) {
            AppLog.logDebug(LOG_TAG, "getBedTimeOnlyRewardCount no bedtime toninght");
        } else {
            int retval = getOffTimeRewardToday(btInfo.getId());
            if (retval > 0) {
                rewardCount = 1;
            }
            AppLog.logDebug(LOG_TAG, "getBedTimeOnlyRewardCount retval=" + rewardCount);
        }
        return rewardCount;
    }

    /**
     * Secondary text for bedTime times fragment
     *
     * @param context The context for which we pick the correct resources
     * @return secondary text
     */
    public String getBedTimeSecondaryTextForToday(final Context context) {
        Calendar now = Calendar.getInstance();
        final Resources res = context.getResources();
        int DOW_IDX = now.get(Calendar.DAY_OF_WEEK) - 1;
        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        boolean[] daysWeekdayBt = new boolean[7];
        boolean[] daysWeekendBt = new boolean[7];

        String statusStr = res.getString(R.string.off);
        // Without a weekday bedtime the text is "off", whatever the weekend bedtime holds.
        if (weekdayBedTimeInfo == null) {
            return statusStr;
        } else {
            if (weekendBedTimeInfo == null) {
                weekdayBedTimeInfo.getApplicableDays(daysWeekdayBt);
            } else {
                weekdayBedTimeInfo.getApplicableDays(daysWeekdayBt);
                weekendBedTimeInfo.getApplicableDays(daysWeekendBt);
            }
        }

        //Set to bedtime for next weekday day
        boolean occurring = false;
        if (daysWeekdayBt[DOW_IDX]) {
            final int reward = getOffTimeRewardToday(weekdayBedTimeInfo.getId());
            // A reward equal to the whole duration means no bedtime is left tonight. For example,
            // a 600-minute bedtime with a 600-minute reward.
            if (reward == weekdayBedTimeInfo.getDurationMinutes()) {
                //bedtime is disabled if reward = duration
                statusStr = res.getString(R.string.nobedtimetonight);
            } else if (reward > 0) {
                statusStr = getBedTimeWithReward(weekdayBedTimeInfo.getBedTimeCalendarObject(), reward, context);
            } else {
                statusStr = weekdayBedTimeInfo.getBedTimeSecondaryString(context);
            }
            occurring = weekdayBedTimeInfo.isEnabled();
        } else if (daysWeekendBt[DOW_IDX]) {
            //set to bedtime for next weekend day
            final int reward = getOffTimeRewardToday(weekendBedTimeInfo.getId());
            if (reward == weekendBedTimeInfo.getDurationMinutes()) {
                statusStr = res.getString(R.string.nobedtimetonight);
            } else if (reward > 0) {
                statusStr = getBedTimeWithReward(weekendBedTimeInfo.getBedTimeCalendarObject(), reward, context);
            } else {
                statusStr = weekendBedTimeInfo.getBedTimeSecondaryString(context);
            }
            occurring = weekendBedTimeInfo.isEnabled();
        }

        // This runs last and overrides any text above whenever tonight's bedtime is disabled. The
        // result is "none today" if some bedtime is still enabled and "off" if both are disabled.
        if (!occurring && !BedTimeUtils.areBedTimesDisabled(weekdayBedTimeInfo, weekendBedTimeInfo)) {
            statusStr = res.getString(R.string.nonetoday);
        } else if (!occurring) {
            statusStr = res.getString(R.string.off);
        }

        return statusStr;
    }

    /**
     * Returns a comma-separated string for the Bedtime Start times
     *
     * @return bedtime start string
     */
    public String getBedTimeStartParamString() {
        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        String startString = "";
        if (weekdayBedTimeInfo != null) {
            startString += weekdayBedTimeInfo.getBedTimeString();
        }
        if (weekendBedTimeInfo != null) {
            if (weekdayBedTimeInfo != null) {
                startString += ",";
            }
            startString += weekendBedTimeInfo.getBedTimeString();
        }
        return startString;
    }

    /**
     * Returns a comma-separated string for the Bedtime Type (e.g. bedtime_weekday, bedtime_weekend)
     *
     * @return bedtime type string
     */
    public String getBedTimeTypeParamString() {
        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        String nameString = "";
        if (weekdayBedTimeInfo != null) {
            nameString += weekdayBedTimeInfo.getType();
        }
        if (weekendBedTimeInfo != null) {
            if (weekdayBedTimeInfo != null) {
                nameString += ",";
            }
            nameString += weekendBedTimeInfo.getType();
        }
        return nameString;
    }

    public String getBedTimeWithReward(Calendar bt, int reward, final Context context) {
        // Works on a copy, so the caller's calendar is not moved. For example, 21:00 plus 30
        // minutes shows 21:30, and 23:45 plus 30 rolls over to 00:15.
        Calendar btWithReward = Calendar.getInstance();
        btWithReward.setTimeInMillis(bt.getTimeInMillis());
        btWithReward.add(Calendar.MINUTE, reward);
        AppLog.logDebug(LOG_TAG, "getBedTimeWithReward calendar with reward: " + btWithReward.toString());
        return UiHelper.formatTimeStamp(btWithReward, context);
    }

    /**
     * Returns a map of CategoryStates (category to state)
     **/
    public Map<String, String> getCategoryStateMap() {
        return mCategoryStateMap;
    }

    /**
     * Gets the display color associated with this profile's age category
     * @param context Android context for retrieving string resources
     * @return integer ARGB value of the color
     */
    public int getColorForAgeCategory(final Context context) {
        // The cached color is returned without a context. A null context returns -1 and leaves the
        // color unresolved.
        if (mAgeCategoryColor != -1) {
            return mAgeCategoryColor;
        }
        if (context == null) {
            AppLog.logWarning(LOG_TAG, "getColorForAgeCategory() null context");
            return -1;
        }
        Resources res = context.getResources();
        mAgeCategoryColor = res.getColor(getColorResIdForAgeCategory(res));
        return mAgeCategoryColor;
    }

    public int getColorResIdForAgeCategory(final Resources res) {
        int colorResId = R.color.secondary;
        // Pid "1" always gets the secondary color. So does an age category that matches none of
        // the untranslated names. Matching ignores case.
        if ("1".equalsIgnoreCase(getPid())) {
            return colorResId;
        }
        String profileAgeCategory = getAgeCategory();
        if (profileAgeCategory != null) {
            if (res.getString(R.string.filterprek_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                colorResId = R.color.filterprek;
            } else if (res.getString(R.string.filterkid_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                colorResId = R.color.filterkid;
            } else if (res.getString(R.string.filterteen_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                colorResId = R.color.filterteen;
            } else if (res.getString(R.string.filteradult_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                colorResId = R.color.filteradult;
            } else if (res.getString(R.string.filternone_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                colorResId = R.color.filternone;
            }
        }
        return colorResId;
    }

    public List<CustomSwitch> getCustomSwitchList() {
        return mCustomSwitchList;
    }

    /**
     * default bed time info for a weekday, based on profile age category.
     */
    public BedTimeInfo getDefaultBedTimeInfoWeekday(Context context) {
        // The type strings set here are what getBedTimeTypeParamString reports.
        BedTimeInfo b = new BedTimeInfo(context, getAgeCategory());
        b.setApplicableDays("N0123456");
        b.setType("bedtime_weekday");
        return b;
    }

    /**
     * default bed time info for a weekend day, based on profile age category.<br/>
     */
    public BedTimeInfo getDefaultBedTimeInfoWeekend(Context context) {
        BedTimeInfo b = new BedTimeInfo(context, getAgeCategory());
        b.setApplicableDays("56");
        b.setType("bedtime_weekend");
        return b;
    }

    /**
     * Number of registered/managed devices associated with a profile
     * @return  count of devices
     */
    public int getDeviceCount() {
        // A profile without a pid reports 0 devices, even if its list has entries.
        if (mPid == null) {
            return 0;
        }

        List<DeviceInfo> devices = getDeviceList();
        return devices != null ? devices.size() : 0;
    }

    public List<DeviceInfo> getDeviceList() {
        // Created lazily, so this never returns null.
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        return mDeviceList;
    }


    public int getEnabledOffTimeTodayCount() {
        int count = 0;
        if (mOffTimeList == null || mOffTimeList.isEmpty()) {
            return count;
        }
        for (BedTimeInfo offTimeInfo : getOffTimeList()) {
            if (offTimeInfo.occursToday() && offTimeInfo.isEnabled()) {
                ++count;
            }
        }
        return count;
    }

    public List<CategoryInfo> getFilterSettingsList() {
        return mFilterSettingsList;
    }

    public int getFlatResIdForAgeCategory(final Resources res) {
        return getPhotoBgResIdForAgeCategory(true);
    }

    public int getGoDeviceCount() {
        int goCount = 0;
        if (mDeviceList != null) {
            for (DeviceInfo di : mDeviceList) {
                if (di != null) {
                    if (di.getIsGo()) {
                        ++goCount;
                    }
                }
            }
        }
        return goCount;
    }

    public String getInfo() {
        StringBuilder str = new StringBuilder();
        String[] strs = {mPid, mName, mAgeCategory, mMode, mRole};
        for (String s : strs) {
            str.append(s);
            str.append(", ");
        }
        str.append("\n Devices:\n");
        List<DeviceInfo> devices = getDeviceList();
        for (DeviceInfo device : devices) {
            str.append(device.getInfo());
            str.append("\n");
        }
        return str.toString();
    }

    public String getInitial() {
        if (mName == null) {
            return "";
        }
        // Side effect: the stored name is trimmed in place, and the live name data is not updated.
        // For example, " ann" gives "A" in the default locale.
        mName = mName.trim();
        if (mName.isEmpty()) {
            return "";
        }
        return mName.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    public boolean getIsGoEnabled() {
        boolean isGoEnabled = false;
        if (mDeviceList != null) {
            for (DeviceInfo di : mDeviceList) {
                if (di != null) {
                    if (di.getIsGo()) {
                        isGoEnabled = true;
                        break;
                    }
                }
            }
        }
        return isGoEnabled;
    }

    public MutableLiveData<String> getLiveNameData() {
        if (liveNameData == null) {
            liveNameData = new MutableLiveData<>();
            liveNameData.postValue(mName);
        }
        return liveNameData;
    }

    public MutableLiveData<byte[]> getLivePhotoData() {
        if (livePhotoData == null) {
            livePhotoData = new MutableLiveData<>();
            livePhotoData.postValue(mPhotoData);
        }
        return livePhotoData;
    }

    public MutableLiveData<Boolean> getLiveStatusData() {
        if (liveStatusData == null) {
            liveStatusData = new MutableLiveData<>();
            liveStatusData.postValue(getAwolDeviceStatus());
        }
        return liveStatusData;
    }

    public String getMode() {
        return mMode;
    }

    public String getName() {
        // The constructor leaves the name null, so a new profile reads as "Unknown".
        return mName == null ? "Unknown" : mName;
    }

    /**
     * Returns a comma-separated string for the offTime days (if they exist)
     * and bedtime (if it exists (bedtime day values followed by offtime day values))
     */
    public String getOffTimeDaysParamString() {
        StringBuilder daysString = new StringBuilder("");

        String bedtimeStr = getBedTimeDaysParamString();
        daysString.append(bedtimeStr);

        // Bedtime entries come first. A comma joins the two groups only when both are non-empty.
        // For example, bedtime days "1,2" and one off time with "6" give "1,2,6".
        if (mOffTimeList != null && mOffTimeList.size() > 0) {
            if (daysString.length() > 0 && mOffTimeList.size() > 0) {
                daysString.append(",");
            }
            if (mOffTimeList.size() == 1) {
                daysString.append(mOffTimeList.get(0).getDaysIdxString());
            } else if (mOffTimeList.size() > 1) {
                int size = mOffTimeList.size() - 1;
                for (int i = 0; i < size; i++) {
                    daysString.append(mOffTimeList.get(i).getDaysIdxString());
                    daysString.append(",");
                }
                daysString.append(mOffTimeList.get(size).getDaysIdxString());
            }
        }

        String retval = daysString.toString();
        AppLog.logDebug(LOG_TAG, "getOffTimeDaysParamString " + retval);
        return retval;
    }

    /**
     * Returns a comma-separated string for the offTime end times (if they exist)
     * and bedtime end time (if it exists (bedtime end values followed by offtime end values))
     */
    public String getOffTimeEndParamString() {
        StringBuilder offTimeString = new StringBuilder("");

        String bedTimeStr = getBedTimeEndParamString();
        offTimeString.append(bedTimeStr);

        if (mOffTimeList != null && mOffTimeList.size() > 0) {
            if (offTimeString.length() > 0 && mOffTimeList.size() > 0) {
                offTimeString.append(",");
            }

            if (mOffTimeList.size() == 1) {
                offTimeString.append(mOffTimeList.get(0).getAwakeTimeString());
            } else if (mOffTimeList.size() > 1) {
                int size = mOffTimeList.size() - 1;
                for (int i = 0; i < size; i++) {
                    offTimeString.append(mOffTimeList.get(i).getAwakeTimeString());
                    offTimeString.append(",");
                }
                offTimeString.append(mOffTimeList.get(size).getAwakeTimeString());
            }
        }
        String retVal = offTimeString.toString();
        AppLog.logDebug(LOG_TAG, "getOffTimeEndParamString " + retVal);
        return retVal;
    }

    /**
     * Returns a comma-separated string for the offTime IDs (if they exist)
     * and bedtime IDs (if they exists) (bedtime IDs followed by offtime IDs)
     */
    public String getOffTimeIdString() {
        StringBuilder offTimeString = new StringBuilder("");

        // For example, a weekday bedtime 3, a weekend bedtime 4 and off times 7 and 9 give
        // "3,4,7,9".
        String bedTimeStr = getBedTimeIdString();
        offTimeString.append(bedTimeStr);

        if (mOffTimeList != null && mOffTimeList.size() > 0) {
            if (offTimeString.length() > 0 && mOffTimeList.size() > 0) {
                offTimeString.append(",");
            }
            if (mOffTimeList.size() == 1) {
                offTimeString.append(mOffTimeList.get(0).getIdString());
            } else if (mOffTimeList.size() > 1) {
                int size = mOffTimeList.size() - 1;
                for (int i = 0; i < size; i++) {
                    offTimeString.append(mOffTimeList.get(i).getIdString());
                    offTimeString.append(",");
                }
                offTimeString.append(mOffTimeList.get(size).getIdString());
            }
            String retval = offTimeString.toString();
            AppLog.logDebug(LOG_TAG, "getOffTimeIdString " + retval + "mOfftimelist size: " + mOffTimeList.size());
            return retval;
        }

        String retval = offTimeString.toString();
        AppLog.logDebug(LOG_TAG, "getOffTimeIdString " + retval);
        return retval;
    }

    public List<OffTimeInfo> getOffTimeList() {
        if (mOffTimeList == null) {
            mOffTimeList = new ArrayList<>();
        }
        return mOffTimeList;
    }

    /**
     * Returns a comma-separated string for the offTime name (if they exist)
     * and bedtime name (if one exists) (weekday bedtime name, weekend bedtime name, then offtime names)
     */
    public String getOffTimeNameParamString() {
        StringBuilder nameString = new StringBuilder("");

        String bedTimeStr = getBedTimeNameParamString();
        nameString.append(bedTimeStr);

        if (mOffTimeList != null && mOffTimeList.size() > 0) {
            if (nameString.length() > 0 && mOffTimeList.size() > 0) {
                nameString.append(",");
            }
            if (mOffTimeList.size() == 1) {
                nameString.append(mOffTimeList.get(0).getName());
            } else if (mOffTimeList.size() > 1) {
                int size = mOffTimeList.size() - 1;
                for (int i = 0; i < size; i++) {
                    nameString.append(mOffTimeList.get(i).getName());
                    nameString.append(",");
                }
                nameString.append(mOffTimeList.get(size).getName());
            }
        }
        String retVal = nameString.toString();
        AppLog.logDebug(LOG_TAG, "getOffTimeNameParamString " + retVal);
        return retVal;
    }


    public int getOffTimeOnlyRewardCount() {
        int rewardCount = 0;
        if (getOffTimeList().isEmpty() || getOffTimeRewardsMap().isEmpty()) {
            return rewardCount;
        }
        for (BedTimeInfo existingOT : getOffTimeList()) {

            List<OffTimeRewardInfo> itrs = getOffTimeRewardsMap().get(existingOT.getId());
            if (itrs == null || itrs.isEmpty()) {
                continue;
            }
            for (OffTimeRewardInfo otr : itrs) {
                // Counts every today or recurring entry, including those with zero extension. Only
                // rewards keyed by the id of a current off time are considered.
                if (otr.getDate().equalsIgnoreCase("0")
                        || otr.getDate().equalsIgnoreCase(UiHelper.getCurrentDateKey())) {
                    AppLog.logDebug(LOG_TAG, "getOffTimeOnlyRewardCount adding offtime reward");
                    ++rewardCount;
                }
            }
        }
        return rewardCount;
    }

    public int getOffTimeRewardToday(final int offTimeId) {
        AppLog.logDebug(LOG_TAG, "getOffTimeRewardToday offTimeId=" + offTimeId);
        final List<OffTimeRewardInfo> offTimeRewardsList = getOffTimeRewardsList(offTimeId);
        int retval = 0;
        if (offTimeRewardsList == null || offTimeRewardsList.isEmpty()) {
            AppLog.logDebug(LOG_TAG, "getOffTimeRewardToday list null/empty");
        } else {
            AppLog.logDebug(LOG_TAG, "getOffTimeRewardToday getTodaysDateString=" + UiHelper.getCurrentDateKey());
            // Returns the start extension of the first entry dated today or recurring ("0"), even
            // if that extension is 0. Returns 0 when there is none.
            for (OffTimeRewardInfo otr : offTimeRewardsList) {
                AppLog.logDebug(LOG_TAG, "getOffTimeRewardToday otr=" + otr);
                if (otr.getDate().equalsIgnoreCase("0")
                        || UiHelper.getCurrentDateKey().equalsIgnoreCase(otr.getDate())) {
                    retval = otr.getStartExtension();
                    AppLog.logDebug(LOG_TAG, "getOffTimeRewardToday retval=" + retval);
                    return retval;
                }
            }
            AppLog.logDebug(LOG_TAG, "getOffTimeRewardToday 0");
        }
        return retval;
    }

    /**
     * Gets the reward list for the given off time
     *
     * @param offTimeId off time id
     * @return the list, or null if there is none
     */
    public List<OffTimeRewardInfo> getOffTimeRewardsList(final int offTimeId) {
        final Map<Integer, List<OffTimeRewardInfo>> offTimeRewardsMap = getOffTimeRewardsMap();
        // Null when the map is empty or has no list for this id.
        if (!offTimeRewardsMap.isEmpty()) {
            return offTimeRewardsMap.get(offTimeId);
        }
        return null;
    }

    public Map<Integer, List<OffTimeRewardInfo>> getOffTimeRewardsMap() {
        if (mOffTimeRewardsMap == null) {
            mOffTimeRewardsMap = new HashMap<>();
        }
        return mOffTimeRewardsMap;
    }

    /**
     * Returns a comma-separated string for the offTime start times (if they exist)
     * and bedtime start times (if one exists) (weekday bedtime start, weekend bedtime start, then offtime starts)
     */
    public String getOffTimeStartParamString() {
        StringBuilder startString = new StringBuilder("");

        String bedtimeStr = getBedTimeStartParamString();
        startString.append(bedtimeStr);

        if (mOffTimeList != null && mOffTimeList.size() > 0) {
            if (startString.length() > 0 && mOffTimeList.size() > 0) {
                startString.append(",");
            }
            if (mOffTimeList.size() == 1) {
                startString.append(mOffTimeList.get(0).getBedTimeString());
            } else if (mOffTimeList.size() > 1) {
                int size = mOffTimeList.size() - 1;
                for (int i = 0; i < size; i++) {
                    startString.append(mOffTimeList.get(i).getBedTimeString());
                    startString.append(",");
                }
                startString.append(mOffTimeList.get(size).getBedTimeString());
            }
        }

        String retval = startString.toString();
        AppLog.logDebug(LOG_TAG, "getOffTimeStartParamString " + retval);
        return retval;
    }

    public String getOffTimeToggleString() {
        boolean offTimesOn = false;
        BedTimeInfo weekdayBt = getBedTimeInfoWeekday();
        if (weekdayBt != null) {
            offTimesOn |= weekdayBt.isEnabled();
        }
        BedTimeInfo weekendBt = getBedTimeInfoWeekend();
        if (weekendBt != null) {
            offTimesOn |= weekendBt.isEnabled();
        }

        List<OffTimeInfo> offTimes = getOffTimeList();
        for (OffTimeInfo off : offTimes) {
            offTimesOn |= off.isEnabled();
        }
        return offTimesOn ? "On" : "Off";
    }

    public String getOffTimeTypeParamString() {
        StringBuilder typeString = new StringBuilder("");

        String bedtimeStr = getBedTimeTypeParamString();
        typeString.append(bedtimeStr);

        if (mOffTimeList != null && mOffTimeList.size() > 0) {
            if (typeString.length() > 0 && mOffTimeList.size() > 0) {
                typeString.append(",");
            }
            if (mOffTimeList.size() == 1) {
                typeString.append(mOffTimeList.get(0).getType());
            } else if (mOffTimeList.size() > 1) {
                int size = mOffTimeList.size() - 1;
                for (int i = 0; i < size; i++) {
                    typeString.append(mOffTimeList.get(i).getType());
                    typeString.append(",");
                }

                typeString.append(mOffTimeList.get(size).getType());
            }
        }
        String retval = typeString.toString();
        AppLog.logDebug(LOG_TAG, "getOffTimeTypeParamString " + retval);
        return retval;
    }

    public String getOverlapFocusTime(BedTimeInfo btInfo) {
        // Returns the name of the first off time, in list order, that intersects the given
        // bedtime, or null if none does.
        if (mOffTimeList.size() > 0) {
            for (int i = 0; i < mOffTimeList.size(); i++) {
                BedTimeInfo offtime = mOffTimeList.get(i);
                if (offtime.intersects(btInfo)) {
                    return offtime.mName;
                }
            }
        }
        return null;
    }

    /**
     * Get the age category specific resource id for a profile photo or default drawable background
     * @return resId
     */
    public int getPhotoBgResIdForAgeCategory() {
        return getPhotoBgResIdForAgeCategory(false);
    }

    public Bitmap getPhotoBitmap() {
        AppLog.logDebug(LOG_TAG, "get photo bitmap=" + photoBitmap);
        return photoBitmap;
    }

    public byte[] getPhotoData() {
        return mPhotoData;
    }

    public String getPid() {
        // Null becomes "", so callers cannot tell a missing pid from an empty one.
        return mPid == null ? "" : mPid;
    }

    public int getPidAsInt() {
        int pidAsInt = -1;
        try {
            // Integer.parseInt throws NumberFormatException on null too, so a missing pid also
            // yields -1.
            pidAsInt = Integer.parseInt(mPid);
        } catch (NumberFormatException e) {
            AppLog.logDebug(LOG_TAG, "Tried to retrieve int value of bad pid string: " + mPid);
        }
        return pidAsInt;
    }

    /**
     * Returns a map of platform states
     **/
    public Map<String, String> getPlatformStateMap() {
        return mPlatformStateMap;
    }

    public int getRewardCountToday() {
        return getTimeLimitRewardCount() + getAllOffTimeRewardCount();
    }

    public String getRole() {
        return mRole == null ? "" : mRole;
    }

    public boolean getSafeSearchEnabled() {
        return mSafeSearchToggle;
    }

    /**
     * Get the specified number of minutes in a profile's time limit
     *
     * @param tlId    the time limit id
     * @param weekend true if we are getting a weekend time limit, false for a weekday time limit
     */
    public int getTimeLimit(final String tlId, boolean weekend) {
        final List<TimeLimitInfo> timeLimits = getTimeLimitsList();
        if (timeLimits == null) {
            AppLog.logWarning(LOG_TAG, "getTimeLimit timeLimits null");
            return -1;
        }
        for (TimeLimitInfo tl : timeLimits) {
            // The id matches ignoring case. The first entry for the requested weekday or weekend
            // side wins. -1 means no match.
            if (tl.getTimeLimitId().equalsIgnoreCase(tlId) &&
                    (tl.isWeekday() == !weekend)) {
                //return the minutes specified
                int retval = tl.getTimeLimitMinutesInt();
                AppLog.logDebug(LOG_TAG, "getTimeLimit id=" + tlId + "," + retval);
                return retval;
            }
        }
        return -1;
    }

    public int getTimeLimitCount() {
        if (!hasTimeLimitSet()) {
            return 0;
        }
        int countTimeLimits = 0;
        final List<TimeLimitInfo> timeLimits = getTimeLimitsList();
        if (timeLimits == null || timeLimits.isEmpty()) {
            return countTimeLimits;
        } else {
            for (TimeLimitInfo tl : timeLimits) {
                // Only limits with positive minutes count, and only while the toggle is on and the
                // list is non-empty.
                if (tl.getTimeLimitMinutesInt() > 0) {
                    ++countTimeLimits;
                }
            }
            AppLog.logDebug(LOG_TAG, "getTimeLimitCount retval: " + countTimeLimits);
        }
        return countTimeLimits;
    }

    public int getTimeLimitRewardCount() {
        int rewardCount = 0;
        if (getTimeLimitRewardsMap().isEmpty()) {
            return rewardCount;
        }
        for (final List<TimeLimitRewardInfo> tlrList : getTimeLimitRewardsMap().values()) {
            for (final TimeLimitRewardInfo tlr : tlrList) {
                // Unlike the off-time count, both today's and recurring entries need an extension
                // above 0 to count.
                if ((tlr.getDate().equalsIgnoreCase(UiHelper.getCurrentDateKey()) //reward for today
                        || tlr.getDate().equalsIgnoreCase("0")) //recurring rewards
                        && tlr.getExtension() > 0) { //rewards must be > 0 to use
                    ++rewardCount;
                }
            }
        }
        return rewardCount;
    }

    /**
     * Gets the reward time today for the specified time limit
     * @param tlId the time limit 'activity' to get reward for
     * @return the reward minutes, or 0 if there is none
     */
    public int getTimeLimitRewardToday(final String tlId) {
        //get the rewards list for this time limit (descriptive name)
        final List<TimeLimitRewardInfo> tlRewardsList = getTimeLimitRewardsForTimeLimitId(tlId);
        int retval = 0;
        if (tlRewardsList == null || tlRewardsList.isEmpty()) {
            AppLog.logDebug(LOG_TAG, "getTimeLimitRewardToday no time limit rewards");
            return 0;
        }
        final String todaysDateStr = UiHelper.getCurrentDateKey();
        for (TimeLimitRewardInfo tlReward : tlRewardsList) {
            String dateStr = tlReward.getDate();
            // Returns the first today or recurring extension found, which may be 0.
            if ("0".equalsIgnoreCase(dateStr) || todaysDateStr.equalsIgnoreCase(dateStr)) {
                retval = tlReward.getExtension();
                AppLog.logDebug(LOG_TAG, "getTimeLimitRewardToday for: " + tlId+", "+retval);
                return retval;
            }
        }
        AppLog.logDebug(LOG_TAG, "getTimeLimitRewardToday no reward for: " + tlId);
        return retval;
    }

    /**
     * Gets a list for the specified time limit's descriptive name
     *
     * @param tlId the time limit 'activity' to get reward info for
     */
    public List<TimeLimitRewardInfo> getTimeLimitRewardsForTimeLimitId(final String tlId) {
        final Map<String, List<TimeLimitRewardInfo>> tlRewardMap = getTimeLimitRewardsMap();
        if (!tlRewardMap.isEmpty()) {
            return tlRewardMap.get(tlId);
        }
        return null;
    }

    /**
     * Gets map of TimeLimitRewardInfo objects related to the profile's timeLimit list
     */
    public Map<String, List<TimeLimitRewardInfo>> getTimeLimitRewardsMap() {
        if (mTimeLimitRewardsMap == null) {
            mTimeLimitRewardsMap = new HashMap<>();
        }
        return mTimeLimitRewardsMap;
    }

    /**
     * Get the specified number of minutes in a profile's time limit that applies today
     *
     * @param tlId the time limit id
     */
    public int getTimeLimitToday(String tlId) {
        final List<TimeLimitInfo> timeLimits = getTimeLimitsList();
        if (timeLimits == null) {
            AppLog.logWarning(LOG_TAG, "getTimeLimitToday timeLimits null");
            return -1;
        }
        for (TimeLimitInfo tl : timeLimits) {
            // The first entry with this id that TimeLimitUtils considers active today wins. -1
            // means none.
            if (tl.getTimeLimitId().equalsIgnoreCase(tlId) &&
                    TimeLimitUtils.isTimeLimitActiveToday(tl, this)) {
                //return the minutes specified
                int retval = tl.getTimeLimitMinutesInt();
                AppLog.logDebug(LOG_TAG, "getTimeLimitToday id=" + tlId + "," + retval);
                return retval;
            }
        }
        AppLog.logDebug(LOG_TAG, "getTimeLimitToday unable to find time limit for id=" + tlId);
        return -1;
    }

    public boolean getTimeLimitsEnabled() {
        // The toggle alone is not enough: a "None" age category always reports time limits as
        // disabled.
        return mTimeLimitsToggle && !isNoneFilterLevel();
    }

    public List<TimeLimitInfo> getTimeLimitsList() {
        if (mTimeLimitsList == null) {
            mTimeLimitsList = new ArrayList<>();
        }
        return mTimeLimitsList;
    }

    /**
     * Get the day's total allowed time limit in minutes. -1 if no total limit applies today
     *
     */
    public int getTotalTimeLimit() {
        List<TimeLimitInfo> timeLimitList = getTimeLimitsList();
        if (timeLimitList == null) {
            AppLog.logWarning(LOG_TAG, "getTotalTimeLimit timeLimits null");
            return -1;
        }
        for (TimeLimitInfo timeLimit : timeLimitList) {
            // Returns the minutes of the first total limit active today, or -1 when none applies.
            if (timeLimit.isTotalTimeLimit() && TimeLimitUtils.isTimeLimitActiveToday(timeLimit, this)) {
                //return the minutes specified
                int retval = timeLimit.getTimeLimitMinutesInt();
                AppLog.logDebug(LOG_TAG, "getTotalTimeLimit found!="+retval);
                return retval;
            }
        }
        AppLog.logDebug(LOG_TAG, "getTotalTimeLimit no total limit today, return 0");
        return -1;
    }

    /**
     * translated profile age category for display
     */
    public String getTranslatedAgeCategory(Resources res) {
        String translationText = res.getString(R.string.filternone);
        String profileAgeCategory = getAgeCategory();
        // A null or unmatched category falls back to the translated "None" text. Only the
        // unmatched case logs a warning.
        if (profileAgeCategory != null) {
            if (res.getString(R.string.filterprek_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                translationText = res.getString(R.string.filterprek);
            } else if (res.getString(R.string.filterkid_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                translationText = res.getString(R.string.filterkid);
            } else if (res.getString(R.string.filterteen_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                translationText = res.getString(R.string.filterteen);
            } else if (res.getString(R.string.filteradult_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                translationText = res.getString(R.string.filteradult);
            } else if (res.getString(R.string.filternone_notranslate).equalsIgnoreCase(profileAgeCategory)) {
                translationText = res.getString(R.string.filternone);
            } else {
                AppLog.logWarning(LOG_TAG, "getTranslationForAgeCategory no match for profileAgeCategory:" + profileAgeCategory);
                translationText = res.getString(R.string.filternone);
            }
        }
        return translationText;
    }

    public String getWeekdayString() {
        return mTimeLimitWeekdayStr == null ? "" : mTimeLimitWeekdayStr;
    }

    public String getWeekendString() {
        return mTimeLimitWeekendStr == null ? "" : mTimeLimitWeekendStr;
    }

    /**
     * Checks if a categoryId is included in the CategoryStateMap object for the specified profile
     *
     * @param categoryId id for the category being checked
     * @return true if the category is in the CategoryStateMap object, false if it is not
     **/
    public boolean hasCategory(int categoryId) {
        String categoryIdStr = String.valueOf(categoryId);
        // Keys are decimal strings, so category id 200 is looked up as "200".
        boolean has = getCategoryStateMap().containsKey(categoryIdStr);
        AppLog.logVerbose(LOG_TAG, "hasCategory idStr=" + categoryIdStr + ", " + has);
        return has;
    }

    public boolean hasEnabledBedTimeToday() {
        BedTimeInfo weekdayBt = getBedTimeInfoWeekday();
        if (weekdayBt != null) {
            AppLog.logDebug(LOG_TAG, "hasEnabledBedTimeToday weekday today:"+weekdayBt.occursToday()+", enabled:"+weekdayBt.isEnabled());
            if (weekdayBt.occursToday() && weekdayBt.isEnabled()) {
                return true;
            }
        }
        BedTimeInfo weekendBt = getBedTimeInfoWeekend();
        if (weekendBt != null) {
            AppLog.logDebug(LOG_TAG, "hasEnabledBedTimeToday weekend today:"+weekendBt.occursToday()+", enabled:"+weekendBt.isEnabled());
            if (weekendBt.occursToday() && weekendBt.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPhoto() {
        byte[] photoData = getPhotoData();
        boolean hasPhotoBool = photoData != null && photoData.length > 0;
        AppLog.logDebug(LOG_TAG, "hasPhoto=" + hasPhotoBool);
        return hasPhotoBool;
    }

    /**
     * Checks if a platformId is included in the PlatformStateMap object for the specified profile
     *
     * @param platformId id for the platform being checked
     * @return true if the platform is in the PlatformStateMap object, false if it is not
     **/
    public boolean hasPlatform(int platformId) {
        String platformIdStr = String.valueOf(platformId);
        boolean has = getPlatformStateMap().containsKey(platformIdStr);
        AppLog.logVerbose(LOG_TAG, "hasPlatform idStr=" + platformIdStr + ", " + has);
        return has;
    }

    /**
     * @return true if time limits exist and the time limits toggle is on
     */
    public boolean hasTimeLimitSet() {
        // Needs the toggle on and at least one entry, whatever its minutes. hasTimeLimitsSet
        // ignores the toggle and needs positive minutes instead.
        return getTimeLimitsList().size() > 0 && mTimeLimitsToggle;
    }

    /**
     * @return if any of the profile's limits has been set
     */
    public boolean hasTimeLimitsSet() {
        final List<TimeLimitInfo> tlList = getTimeLimitsList();
        if (tlList.isEmpty()) {
            return false;
        }

        for (TimeLimitInfo tl : tlList) {
            int mins = tl.getTimeLimitMinutesInt();
            if (mins > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a weekend time limit string is set
     */
    public boolean hasWeekendTimeLimits() {
        String weekendStr = getWeekendString();
        // getWeekendString never returns null. A blank value or the literal text "null" counts as
        // unset.
        if (weekendStr != null && !weekendStr.trim().isEmpty() && !weekendStr.equalsIgnoreCase("null")) {
            AppLog.logDebug(LOG_TAG, "hasWeekendTimeLimits true for " + weekendStr);
            return true;
        }
        return false;
    }

    public boolean isAdultLevel() {
        return "Adult".equalsIgnoreCase(mAgeCategory);
    }

    public boolean isBedTimeDirty() {
        return mBedTimeDirtyFlag;
    }

    /**
     * Checks if an 'id' string represents a CategorySwitch
     *
     * @param id the ID string
     * @return true if CategorySwitch exists for this ID in the CategoryStateMap object
     */
    public boolean isCategorySwitch(String id) {
        return mCategoryStateMap.get(id) != null;
    }

    /**
     * Ask if this profile has been deleted
     *
     * @return true if the profile was deleted
     */
    public boolean isDeleted() {
        return mIsDeleted;
    }

    public boolean isHomeProfile() {
        if (mPid == null) {
            return false;
        }
        return (mPid.equalsIgnoreCase("0"));
    }

    public boolean isMyCircleAdmin() {
        // Unlike the other checks, this one is case sensitive.
        return "administrator".equals(mRole);
    }

    public boolean isNoneFilterLevel() {
        return "None".equalsIgnoreCase(mAgeCategory);
    }

    public boolean isOffTimeDirty() {
        return mOffTimeDirtyFlag;
    }

    public boolean isPaused() {
        return "Pause".equalsIgnoreCase(mMode);
    }

    /**
     * Checks if an 'id' string represents a PlatformSwitch
     *
     * @param id the ID string
     * @return true if PlatformSwitch exists for this ID in the PlatformStateMap object
     */
    public boolean isPlatformSwitch(String id) {
        return mPlatformStateMap.get(id) != null;
    }

    public boolean isUnmanagedProfile() {
        if (mPid == null) {
            return false;
        }
        return (mPid.equalsIgnoreCase("1"));
    }

    public boolean isWeekendToday() {
        String weekendDaysStr = getWeekendString();
        int DOW_IDX = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // This is a plain substring test on the index digit. For example, on Saturday the index is
        // 6, and any weekend string containing "6" returns true.
        return weekendDaysStr != null && weekendDaysStr.contains(String.valueOf(DOW_IDX));
    }

    /**
     * Method for mapping CircleProfile to Profile type
     * @return The new Profile entity
     */
    public Profile mapToNewProfile() {
        // Only age category, mode, name and pid carry over. Everything else is null, and the last
        // argument is "".
        return new Profile(
                mAgeCategory,
                null,
                null,
                null,
                null,
                mMode,
                mName,
                mPid,
                null,
                null,
                null,
                null,
                null,
                ""
        );
    }

    public void removeAllDevices() {
        if (mDeviceList != null) {
            mDeviceList.clear();
        }
    }

    /**
     * Removes a device from the profile. Assumed validation was done to ensure UID exists and represents this profile.
     *
     * @param device to be removed.
     */
    public void removeDevice(DeviceInfo device) {
        if (device == null){
            AppLog.logDebug(LOG_TAG, "removeDevice device null");
            return;
        }
        String uid = device.getUid();
        if (uid == null) {
            AppLog.logDebug(LOG_TAG, "removeDevice device uid null");
            return;
        }

        // The uid match ignores case, and every matching entry is removed. The AWOL status is
        // recomputed only when a device list exists.
        if (mDeviceList != null) {
            Iterator<DeviceInfo> di = mDeviceList.iterator();
            while (di.hasNext()) {
                DeviceInfo d = di.next();
                if (d == null) {
                    continue;
                }
                String id = d.getUid();
                if (id != null) {
                    if (id.equalsIgnoreCase(uid)) {
                        di.remove();
                    }
                }
            }
            updateAwolDevice();
        }
    }

    public void removeOffTime(int removeMeId) {
        AppLog.logDebug(LOG_TAG, "removeOffTime size before removing=" + mOffTimeList.size());
        Iterator<OffTimeInfo> it = mOffTimeList.iterator();
        AppLog.logDebug(LOG_TAG, "removeOffTime removeMeId: " + removeMeId);
        // Removes every entry with this id, not just the first.
        while (it.hasNext()) {
            int cId = it.next().getId();
            AppLog.logDebug(LOG_TAG, "removeOffTime cId: " + cId);
            if (cId == removeMeId) {
                AppLog.logDebug(LOG_TAG, "removeOffTime removing off time " + cId);
                it.remove();
            }
        }
        AppLog.logDebug(LOG_TAG, "removeOffTime size after removing=" + mOffTimeList.size());
        for (OffTimeInfo x : getOffTimeList()) {
            AppLog.logDebug(LOG_TAG, "removeOffTime mOffTimeList after removing=" + x.getName() + ", id: " + x.getId());
        }
    }

    public void setAgeCategory(String ageCategory) {
        mAgeCategory = ageCategory;
        mAgeCategoryColor = -1; //drop the old color; it is recomputed lazily
    }

    public void setAwolDeviceStatus(boolean isAwol){
        mAwolDeviceStatus = isAwol;
        if (liveStatusData == null) {
            liveStatusData = new MutableLiveData<>();
        }
        // Recreated here when missing, since the field is transient.
        liveStatusData.postValue(mAwolDeviceStatus);
    }

    public void setBadge(String badge) {
        mProfileBadge = badge;
    }

    public void setBedTimeDirtyFlag(boolean dirty) {
        AppLog.logDebug(LOG_TAG, "setBedTimeDirtyFlag dirty=" + dirty);
        mBedTimeDirtyFlag = dirty;
    }

    /**
     * set weekday BedTimeInfo<br>
     * (calls unsetBedTimeDays to verify that there is no bedtime overlap)
     * @param btInfo the new weekday bedTime data
     */
    public void setBedTimeInfoWeekday(BedTimeInfo btInfo) {
        // The new bedtime wins: its days are taken away from the weekend bedtime object in place.
        // Setting null leaves the weekend days untouched.
        mBedTimeInfoWeekday = btInfo;
        //Set appropriate days (unset duplicates from second bedtime)
        unsetBedTimeDays(btInfo, getBedTimeInfoWeekend());
    }

    /**
     * set weekend BedTimeInfo<br>
     * (calls unsetBedTimeDays to verify that there is no bedtime overlap)
     * @param btInfo the new weekend bedTime data
     */
    public void setBedTimeInfoWeekend(BedTimeInfo btInfo) {
        // The new bedtime wins: its days are taken away from the weekday bedtime object in place.
        // Setting null leaves the weekday days untouched.
        mBedTimeInfoWeekend = btInfo;
        //Set appropriate days (unset duplicates from second bedtime)
        unsetBedTimeDays(btInfo, getBedTimeInfoWeekday());
    }

    /**
     * Set bitmap from photo byte data and generate thumbnail
     */
    public Bitmap setBitmapFromPhotoData(final Context context, final byte[] photoData) {
        if (photoData == null) {
            AppLog.logWarning(LOG_TAG, "setBitmapFromPhotoData Tried to set bitmap using null photo data");
            setPhotoData(null);
            photoBitmap = null;
            return null;
        }
        // The bytes are stored before decoding and cleared again when they cannot be decoded, so
        // the stored data is null after a failed decode.
        setPhotoData(photoData); //need to save the photo data
        Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
        if (bitmap == null) {
            AppLog.logWarning(LOG_TAG, "setBitmapFromPhotoData Could not decode bitmap from byte array. Len=" + photoData.length);
            setPhotoData(null); //photo data could not be decoded. Fall back to null data
        } else {
            AppLog.logDebug(LOG_TAG, "setBitmapFromPhotoData makePhotoThumbnail");
            photoBitmap = UiHelper.cropPhotoThumbnail(context, bitmap, this);
        }
        if (photoBitmap == null) {
            AppLog.logDebug(LOG_TAG, "setBitmapFromPhotoData No photo for pid=" + getPid());
        } else {
            AppLog.logDebug(LOG_TAG, "setBitmapFromPhotoData bitmap w,h=" + photoBitmap.getWidth() + ',' + photoBitmap.getHeight());
        }
        return photoBitmap;
    }

    /**
     * Sets category state map
     *
     * @param categoryStateMap new {@link #mCategoryStateMap}
     **/
    public void setCategoryStateMap(HashMap<String, String> categoryStateMap) {
        this.mCategoryStateMap = categoryStateMap;
    }

    public void setCustomSwitchList(List<CustomSwitch> list) {
        mCustomSwitchList = list;
    }

    /** Set whether this profile is deleted **/
    public void setDeleted(boolean isDeleted) {
        this.mIsDeleted = isDeleted;
    }

    public void setDeviceList(List<DeviceInfo> deviceList) {
        this.mDeviceList = deviceList;
    }

    /**
     * Handles adding filter settings (categories or extensions)
     * and rebuilding the category state map
     */
    public void setFilterSettingsList(List<CategoryInfo> filterSettingsList) {
        if (mCategoryStateMap == null) {
            mCategoryStateMap = new HashMap<>();
        }
        // The state map is rebuilt from scratch on every call, so states from an earlier list
        // never survive. A null list leaves the map empty.
        mCategoryStateMap.clear();
        if (filterSettingsList != null) {
            for (CategoryInfo categoryInfo : filterSettingsList) {
                if (categoryInfo.getId() < 0 ||
                        "FILTERITEMNAME_CATEGORYDESCRIPTION".equalsIgnoreCase(categoryInfo.getName())) {
                    //skip entries without a category id and category descriptions
                    continue;
                }

                int catId = categoryInfo.getId();
                String catIdStr = String.valueOf(catId);
                // Every entry that gets past the skip check must be a FilterSetting, or this cast
                // throws ClassCastException.
                String state = ((FilterSetting) categoryInfo).getState();
                AppLog.logDebug(LOG_TAG, "setFilterSettingsList catId=" + catIdStr + ", state=" + state);
                // Keys are decimal strings, so the custom extension range 0xc0 to 0xff is stored
                // as "192" to "255". Both branches store the entry the same way.
                if (catId >= 0xc0 && catId <= 0xff) {
                    /***valid Custom Extensions range: 0xc0-0xff **********/
                    AppLog.logDebug(LOG_TAG, "setFilterSettingsList catId:" + catId + ", state: " + state);
                    mCategoryStateMap.put(catIdStr, state);
                } else {
                    /***regular filter**************/
                    mCategoryStateMap.put(catIdStr, state);
                }
            }
        }

        // The list is kept as given, including the entries skipped above. Only the state map
        // leaves them out.
        this.mFilterSettingsList = filterSettingsList;
    }

    /**
     * Sets profile mode and saves it to the db if a context is given
     * @param mode  new mode for profile
     * @param appContext Pass in null if we just want to set the mode and not save it to db.
     */
    public void setMode(String mode, Context appContext) {
        mMode = mode;
        // With a null context only the field changes. Otherwise the repository gets the pid as an
        // int (-1 when it is not numeric) and only the paused flag.
        if (appContext != null) {
            ProfileRepository.Companion.updateProfileMode(appContext, isPaused(), getPidAsInt());
        }
    }

    public void setName(String newName) {
        mName = newName;
        if (liveNameData == null) {
            liveNameData = new MutableLiveData<>();
        }
        liveNameData.postValue(newName);
    }

    public void setOffTimeDirtyFlag(boolean dirty) {
        mOffTimeDirtyFlag = dirty;
    }

    public void setOffTimeRewardToday(final int offTimeId, final int timeAdded) {
        final List<OffTimeRewardInfo> offTimeRewardsList = getOffTimeRewardsList(offTimeId);
        // A new list starts with a single entry dated today, not a recurring one.
        if (offTimeRewardsList == null) {
            //create the new list for this off time
            OffTimeRewardInfo e = new OffTimeRewardInfo(offTimeId, timeAdded, UiHelper.getCurrentDateKey());
            List<OffTimeRewardInfo> retval = new ArrayList<>();
            retval.add(e);
            getOffTimeRewardsMap().put(offTimeId, retval);
        } else {
            //search for matching date to update
            boolean found = false;
            for (OffTimeRewardInfo otr : offTimeRewardsList) {
                // Every today or recurring entry gets the new value. If the list holds neither,
                // a new entry dated today is added.
                if (otr.getDate().equalsIgnoreCase("0")
                        || UiHelper.getCurrentDateKey().equalsIgnoreCase(otr.getDate())) {
                    otr.setStartExtension(timeAdded);
                    found = true;
                }
            }
            if (!found) {
                offTimeRewardsList.add(new OffTimeRewardInfo(offTimeId, timeAdded, UiHelper.getCurrentDateKey()));
            }
        }
    }

    public void setOffTimeRewardsMap(Map<Integer, List<OffTimeRewardInfo>> offTimeRewards) {
        mOffTimeRewardsMap = offTimeRewards;
    }

    public void setPhotoBitmap(final Bitmap bitmap) {
        AppLog.logDebug(LOG_TAG, "set photo bitmap=" + bitmap);
        this.photoBitmap = bitmap;
    }

    /**
     * Sets profile photo data from byte array type and updates LiveData
     * @param photoData the photo bytes, or null
     */
    public void setPhotoData(final byte[] photoData) {
        AppLog.logDebug(LOG_TAG, "setPhotoData " + (photoData == null ? -1 : photoData.length));
        mPhotoData = photoData;
        if (livePhotoData == null) {
            livePhotoData = new MutableLiveData<>();
        }
        livePhotoData.postValue(mPhotoData);
    }

    public void setPid(String pid) {
        this.mPid = pid;
    }

    /**
     * Sets platform state map
     *
     * @param platformStateMap new {@link #mPlatformStateMap}
     */
    public void setPlatformStateMap(HashMap<String, String> platformStateMap) {
        this.mPlatformStateMap = platformStateMap;
    }

    public void setRole(String role) {
        this.mRole = role;
    }

    public void setSafeSearchEnabled(final boolean enabled) {
        mSafeSearchToggle = enabled;
    }

    public void setStartedTimeLimits(final boolean val) {
        mStartedTimeLimits = val;
    }

    public void setTimeLimitWeekdayString(String timeLimitWeekdayStr) {
        mTimeLimitWeekdayStr = timeLimitWeekdayStr;
    }

    public void setTimeLimitWeekendString(String timeLimitWeekendStr) {
        mTimeLimitWeekendStr = timeLimitWeekendStr;
    }

    public void setTimeLimitsEnabled(boolean neverLimit) {
        this.mTimeLimitsToggle = neverLimit;
    }

    public void setTimeLimitsList(List<TimeLimitInfo> timeLimitsList) {
        this.mTimeLimitsList = timeLimitsList;
    }

    public void setTimeLimitsRewardsMap(final Map<String, List<TimeLimitRewardInfo>> timeLimitRewards) {
        mTimeLimitRewardsMap = timeLimitRewards;
    }

    public boolean startedTimeLimits() {
        AppLog.logDebug(LOG_TAG, "startedTimeLimits=" + mStartedTimeLimits);
        return mStartedTimeLimits;
    }

    public boolean timeLimitExists() {
        final List<TimeLimitInfo> timeLimits = getTimeLimitsList();
        if (timeLimits.isEmpty()) {
            return false;
        }
        for (TimeLimitInfo tl : timeLimits) {
            int timeLimitMinutesInt = tl.getTimeLimitMinutesInt();
            // 0 minutes still counts as an existing limit. Only -1 means not set.
            if (timeLimitMinutesInt > -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + " pid=" + mPid + ", name=" + mName;
    }

    public boolean updateAwolDevice(){
        boolean currentAwolStatus = false;
        // The status is reset first, so it always ends false unless a device in this profile has
        // cached Go info marked AWOL. Observers may see false and then true.
        setAwolDeviceStatus(false);
        final CacheMediator cache = CacheMediator.getInstance();
        final List<DeviceInfo> profileDeviceList = mDeviceList;
        if (profileDeviceList != null) {
            for (DeviceInfo device : profileDeviceList) {
                final GoDeviceInfo goInfo = cache.getGoDeviceInfo(device.getUid());
                if (goInfo != null && goInfo.isAwol()) {
                    setAwolDeviceStatus(true);
                    currentAwolStatus = mAwolDeviceStatus;
                    break;
                }
            }
        }
        return currentAwolStatus;
    }

    public void updateCachedDevice(DeviceInfo updatedDeviceInfo) {
        // Replaces every entry equal to the updated device under DeviceInfo.equals. The bound is 0
        // when the pid is null, so nothing is replaced then.
        for (int i = 0; i < getDeviceCount(); i++) {
            if (updatedDeviceInfo.equals(getDeviceList().get(i))) {
                getDeviceList().set(i, updatedDeviceInfo);
            }
        }
    }

    @Override
    public int compareTo(CircleProfile profile) {
        // A null pid sorts last. Pids compare as strings, so "10" sorts before "9".
        if (mPid == null) {
            return 1;
        }
        if (profile.getPid() == null) {
            return -1;
        }
        return mPid.compareTo(profile.getPid());
    }

    private String getBedTimeIdString() {
        BedTimeInfo weekdayBedTimeInfo = getBedTimeInfoWeekday();
        BedTimeInfo weekendBedTimeInfo = getBedTimeInfoWeekend();
        String idString = "";
        if (weekdayBedTimeInfo != null) {
            idString += weekdayBedTimeInfo.getIdString();
        }
        if (weekendBedTimeInfo != null) {
            if (weekdayBedTimeInfo != null) {
                idString += ",";
            }
            idString += weekendBedTimeInfo.getIdString();
        }
        return idString;
    }

    /**
     * Gets the profile photo background drawable resource ID
     * @param flatColorBg true to use the flat background when there is no photo bitmap
     * @return resId
     */
    public int getPhotoBgResIdForAgeCategory(boolean flatColorBg) {
        // Pid "1" and pid "0" always get their fixed drawables, whatever the flag or photo.
        if ("1".equals(mPid)) {
            return R.drawable.pausetransition;
        }
        //HOME mode default color
        if ("0".equals(mPid)) {
            return R.drawable.pausetransition_home;
        }

        // The no-image background is used only when the flat background is asked for and no bitmap
        // is set.
        if (flatColorBg) {
            if ("0".equals(mPid) && photoBitmap == null) {
                return R.drawable.pausetransition_home;
            } else if (!"0".equals(mPid) && photoBitmap == null) {
                return R.drawable.pausetransition_noimage;
            }
        }

        //default color
        return R.drawable.pausetransition;
    }

    public boolean areDefaultPlatformsEnabled() {
        return false;
    }
}
