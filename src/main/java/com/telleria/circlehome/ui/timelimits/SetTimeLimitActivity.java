/*
 * Lets the user choose a daily time limit for one platform with a NumberPicker, with separate
 * weekday and weekend tabs when the profile defines a weekend. onCreate takes deep copies of the
 * editable profile's time limits into timeLimitsCopy, then finds or creates this platform's
 * entries in the live list. The tab listener, or the no-weekend branch, chooses currentTimeLimit,
 * and updatePicker limits the picker to the total and parent-category caps minus reward minutes.
 * Picker changes are written straight into the live entry. The Set button runs SaveTimeLimitTask:
 * success opens ConfirmActivity, and failure or back navigation puts the snapshot back into the
 * profile.
 */
package com.telleria.circlehome.ui.timelimits;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.FragmentSyncTask;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.DayLookupTable;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.ConfirmActivity;
import com.telleria.circlehome.ui.PlatformIconMap;
import com.telleria.circlehome.ui.ProfileSyncFragment;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.TimeLimitUtils;
import com.google.android.material.tabs.TabLayout;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tasks.ProfileUpdateTask;

public class SetTimeLimitActivity extends ToolbarActivity {

    private static final String logTag = SetTimeLimitActivity.class.getName();
    // UI
    private TabLayout daysTabLayout;

    /**
     * Picker positions are indexes, not minutes; npInfo converts between the two and is rebuilt on
     * each updatePicker call.
     */
    private NumberPicker timeLimitPicker;

    private Button setButton;
    private TextView instructionsText;
    /**
     * Fragment that shows save progress, replaced on each save; onBackPressed forwards the back
     * key to it while a save is running.
     */
    private ProfileSyncFragment progressDialog;

    /**
     * Assigned in onCreate and passed to the picker on each setPickerValues call, so it must exist
     * before a picker pass that should react to user changes.
     */
    private NumberPicker.OnValueChangeListener valueChangeListener;
    private SaveClickListener confirmListener;

    //Time limits
    private CircleProfile profile;
    private String platformId;
    /**
     * Numeric form of platformId, left at -1 when the intent's id is empty; used for the icon
     * lookup and new TimeLimitInfo entries.
     */
    private int platformIdInt;
    /**
     * Entries are copied with the TimeLimitInfo copy constructor, so edits made through the picker
     * to live entries leave this list untouched.
     */
    private ArrayList<TimeLimitInfo> timeLimitsCopy; //arraylist for saving a backup copy of the time limits before changes, in case revert is required
    /**
     * Live-list entries for this platform whose days string is "weekdays" or "weekend"; they are
     * created in onCreate when a weekend split exists and is missing them.
     */
    private TimeLimitInfo weekdayTimeLimit;
    private TimeLimitInfo weekendTimeLimit;
    /**
     * True when the profile's weekend string is non-empty; decides whether tabs are shown and
     * which enable rule the Set button follows.
     */
    private boolean hasWeekendLimits;
    private String platformName;
    private int selectedTab; //0 = weekday tab, 1 = weekend tab
    private DayLookupTable npInfo;
    /**
     * The live entry that picker changes write into, switched by updateUiForTab.
     */
    private TimeLimitInfo currentTimeLimit;
    /**
     * Last save task started; onBackPressed checks whether it is still RUNNING.
     */
    private FragmentSyncTask loadTask;

    /**
     * Looks up a limit including reward for the given key, using the weekend value only when
     * isWeekendSelected is true.
     */
    private int getLimitForKey(String key) {
        return TimeLimitUtils.getTimeLimitWithReward(this.getApplicationContext(), key, isWeekendSelected());
    }

    /**
     * The value under key "T" serves as the overall cap in updatePicker.
     */
    private int getTotalTimeLimit() {
        return getLimitForKey("T");
    }

    private boolean isWeekendSelected() {
        // Without a weekend split the weekday value is always used, whatever selectedTab holds.
        return hasWeekendLimits && selectedTab == 1;
    }

    /**
     * Before saving, asks the user to confirm if time limits are turned off on the profile, with
     * the user's name placed in the message; OK saves and Cancel only dismisses. The value-change
     * listener attaches and detaches this listener to enable or disable the Set button.
     */
    private class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CircleProfile profile = CircleProfile.getEditableInstance(getApplicationContext());
            if(!profile.getTimeLimitsEnabled()) {
                String confirmMessage = getString(R.string.enabletimelimits_msg);
                confirmMessage = confirmMessage.replace(getString(R.string.textreplace_user), profile.getName());

                AlertDialogHelper.showAlertWithMessage(SetTimeLimitActivity.this, R.string.areyousure,
                        confirmMessage, R.string.ok, R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startLoadTask();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                startLoadTask();
            }
        }

    }

    /**
     * Toolbar back goes through onBackPressed, so the snapshot restore and save-in-progress
     * handling also apply there.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Background Async Task to save time limit data
     * */
    private static class SaveTimeLimitTask extends ProfileUpdateTask {
        /**
         * Weak reference so a pending task does not keep a finished activity alive; onPostExecute
         * stops early if it was collected.
         */
        private WeakReference<SetTimeLimitActivity> activityRef;
        SaveTimeLimitTask(Context context, CircleProfile profile, SetTimeLimitActivity activity) {
            super(context, profile);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The superclass result handling runs first; success comes from ProfileUpdateTask.
            super.onPostExecute(aVoid);
            SetTimeLimitActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Controls are enabled again whatever the outcome, because startLoadTask disabled
            // them.
            activity.setControlsEnabled(true);
            if (success) {
                activity.returnConfirmation();

            } else {
                // On failure the profile goes back to the pre-edit snapshot, so edits that were
                // not saved do not stay in the shared editable profile.
                activity.restoreTimeLimits(profile);
                UiHelper.showConnectError(activity); //show error connecting
            }
        }
    }

    /**
     * The editable profile already holds the picker's edits in its live entries, so the task saves
     * them as they are. UiHelper.replaceWithFragment gets the task and the previous fragment, and
     * the fragment it returns is kept for back handling.
     */
    private void startLoadTask() {
        final Context appContext = getApplicationContext();
        CircleProfile profile = CircleProfile.getEditableInstance(appContext);
        ProfileSyncFragment frag = progressDialog;
        loadTask = new SaveTimeLimitTask(appContext, profile, this);
        progressDialog = UiHelper.replaceWithFragment(getSupportFragmentManager(), frag, loadTask);
        setControlsEnabled(false);
    }

    /**
     * Builds fresh copies again so timeLimitsCopy stays intact for later restores. Then it points
     * weekdayTimeLimit, weekendTimeLimit and currentTimeLimit at the matching objects in the
     * restored list, because the old objects are no longer part of the profile.
     */
    private void restoreTimeLimits(CircleProfile target) {
        ArrayList<TimeLimitInfo> restored = new ArrayList<>();
        for (TimeLimitInfo timeLimit : timeLimitsCopy) {
            restored.add(new TimeLimitInfo(timeLimit));
        }
        target.setTimeLimitsList(restored);
        // Reads the list back from the profile so later edits go into the list it now holds.
        List<TimeLimitInfo> live = target.getTimeLimitsList();
        weekdayTimeLimit = findOrAddTimeLimit(live, weekdayTimeLimit);
        weekendTimeLimit = findOrAddTimeLimit(live, weekendTimeLimit);
        currentTimeLimit = findOrAddTimeLimit(live, currentTimeLimit);
    }

    /**
     * Matches on id and days string, both compared case-insensitively; a null days string matches
     * only a null one. Example: an entry with id "12" and days "weekdays" matches a live
     * "12"/"WEEKDAYS". An entry created in onCreate is absent from the snapshot, so it is appended
     * and returned unchanged. A null entry gives null.
     */
    private TimeLimitInfo findOrAddTimeLimit(List<TimeLimitInfo> live, TimeLimitInfo entry) {
        if (entry == null) {
            return null;
        }
        String days = entry.getTimeLimitDaysStr();
        for (TimeLimitInfo timeLimit : live) {
            String liveDays = timeLimit.getTimeLimitDaysStr();
            if (timeLimit.getTimeLimitId().equalsIgnoreCase(entry.getTimeLimitId())
                    && (days == null ? liveDays == null : days.equalsIgnoreCase(liveDays))) {
                return timeLimit;
            }
        }
        live.add(entry);
        return entry;
    }

    /**
     * Disabled while a save runs so the user cannot change values or start a second save.
     */
    private void setControlsEnabled(boolean isEnabled) {
        daysTabLayout.setEnabled(isEnabled);
        timeLimitPicker.setEnabled(isEnabled);
        setButton.setEnabled(isEnabled);
    }

    /**
     * Puts the profile owner's name into the confirmation text, passes color and fade animations
     * as extras, then starts ConfirmActivity and finishes.
     */
    private void returnConfirmation() {
        String message;
        message = getString(R.string.timelimitsetforuser);
        message = message.replace(getString(R.string.textreplace_user), profile.getName());
        final int textColor = ContextCompat.getColor(getApplicationContext(), R.color.insights);
        Intent switchActivityIntent = new Intent();
        switchActivityIntent.setClass(SetTimeLimitActivity.this, ConfirmActivity.class);
        switchActivityIntent.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", message);
        switchActivityIntent.putExtra("com.telleria.circlehome.EXTRA_COLOR", textColor);
        switchActivityIntent.putExtra("com.telleria.circlehome.EXTRA_INANIM", R.anim.fadein);
        switchActivityIntent.putExtra("com.telleria.circlehome.EXTRA_OUTANIM", R.anim.fadeout);

        // The same intent serves as the result data, so the caller gets the message extras as
        // well.
        setResult(RESULT_OK,switchActivityIntent);
        startActivity(switchActivityIntent);
        finish();

    }
    //Utility methods

    private void updatePicker() {
        // The maximum is the smaller of the total and parent-category limits, with -1 meaning
        // unlimited and replaced by Constants.maxMinutes, then reduced by reward minutes. Example:
        // total 120, parent -1, reward 15 gives min(120, maxMinutes) = 120 if maxMinutes is
        // larger, then 105, which becomes the top picker index.
        final Context appContext = getApplicationContext();
        String timeLimitId = currentTimeLimit.getTimeLimitId();
        CacheMediator cache = CacheMediator.getInstance();
        // The parent category comes from the cached category for this time-limit id.
        int parentCatId = cache.getCachedCategory(timeLimitId).getParentCatId();
        final String parentCatIdStr = String.valueOf(parentCatId);
        int totalTLMins = getTotalTimeLimit();
        int parentTLMins = getLimitForKey(parentCatIdStr);
        int platformTLMins = TimeLimitUtils.getTimeLimit2(
                getApplicationContext(), timeLimitId, isWeekendSelected());

        if (totalTLMins == -1)
            totalTLMins = Constants.maxMinutes;
        if (parentTLMins == -1)
            parentTLMins = Constants.maxMinutes;

        int maxMins = Math.min(totalTLMins, parentTLMins);
        // If a limit came back as Integer.MAX_VALUE, it is capped the same way as an unlimited
        // one.
        if (maxMins == Integer.MAX_VALUE)
            maxMins = Constants.maxMinutes;

        final int rewardMins = TimeLimitUtils.getRewardMins(appContext, timeLimitId, null);
        maxMins -= rewardMins;

        final int maxNpIdx = TimeLimitUtils.getIndexForValueWithOffset(maxMins, true);
        // The mapping starts at index 0, so index 0 is always the first (zero) choice.
        npInfo = TimeLimitUtils.getValueMappingWithZero(0, maxNpIdx, true);

        final int minNpIdx = 0;
        setPickerValues(minNpIdx, maxNpIdx, CircleUtils.toStringArray(npInfo.getLabels()));

        // Converts the stored minutes into a picker index. NumberPicker.setValue does not call the
        // change listener, so loading a value does not write back to the entry.
        int tlNpIdx = npInfo.getCountAt(currentTimeLimit.getTimeLimitMinutesInt());
        timeLimitPicker.setValue(tlNpIdx);
        AppLog.logDebug(logTag, String.format(Locale.ENGLISH, "updateNP totalTLMins=%d, parentTLMins=%d, platformTLMins=%d, "
                + "maxNpIdx=%d, parentCatId=%d, parentCatIdStr=%s, tlIdStr=%s, tlNpIdx=%d",
                totalTLMins, parentTLMins, platformTLMins, maxNpIdx, parentCatId, parentCatIdStr,
                timeLimitId, tlNpIdx));
    }

    /**
     * The picker has to be rebuilt on a tab change because the caps and rewards depend on
     * isWeekendSelected.
     */
    private void updateUiForTab(int selectedTab) {
        AppLog.logDebug(logTag, "updateUI selectedTab " + selectedTab);
        int instructionsId;
        if (selectedTab == 0) {
            currentTimeLimit = weekdayTimeLimit; //the current time limit in use set to weekday time limit
            instructionsId = R.string.setweekdaytimelimitforplatform;
        } else {
            currentTimeLimit = weekendTimeLimit; //the current time limit in use set to weekend time limit
            instructionsId = R.string.setweekendtimelimitforplatform;
        }
        String instructions = getString(instructionsId);
        instructions = instructions.replace(getString(R.string.textreplace_platform), platformName);
        instructionsText.setText(instructions);
        updatePicker();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settimelimit;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.timelimits));
        // Uses backButton supplied by ToolbarActivity.
        backButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * Every picker rebuild also attaches the current valueChangeListener.
     */
    public void setPickerValues(int minVal, int maxVal, String[] values) {
        UiHelper.setupNumberPicker(timeLimitPicker, minVal, maxVal, values,
                valueChangeListener);
    }

    /**
     * While a save runs, back is handed to the progress fragment. Otherwise the snapshot is put
     * back into the profile to discard picker edits, then normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        AppLog.logDebug(logTag, "onBackPressed");
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING &&
                progressDialog != null) {
            progressDialog.handleBackPress();
        } else {
            //restore the time limits list from the backup copy
            final Context appContext = getApplicationContext();
            CircleProfile profile = CircleProfile.getEditableInstance(appContext);
            profile.setTimeLimitsList(timeLimitsCopy);
            super.onBackPressed();
        }
    }


    /*************************************** Lifecycle Overrides ***********************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timeLimitPicker = findViewById(R.id.npTimeLimit);
        daysTabLayout = findViewById(R.id.tabTimeLimitDaysSwitch);
        setButton = findViewById(R.id.btnSetTimeLimit);

        ImageView platformIcon = findViewById(R.id.imgTimeLimitPlatform);

        instructionsText = findViewById(R.id.txtSetTimeLimitInstructions);

        Intent intent = getIntent();

        // A missing platform name becomes "" so the placeholder replacement below still works.
        platformName = intent.getStringExtra("com.telleria.circlehome.EXTRA_PLATFORM");
        platformId = intent.getStringExtra("com.telleria.circlehome.EXTRA_PLATFORMID");

        if(platformName == null) platformName = "";
        platformIdInt = -1;
        // Integer.valueOf throws NumberFormatException for a non-numeric id.
        if(!platformId.equalsIgnoreCase(""))
            platformIdInt = Integer.valueOf(platformId);

        final Context appContext = getApplicationContext();
        // The activity keeps this editable profile; the live list it returns is edited in place
        // below.
        profile = CircleProfile.getEditableInstance(appContext);
        //set the platform icon
        Glide.with(appContext).load(
                PlatformIconMap.getPlatformIcon(appContext,platformIdInt)).circleCrop().into(platformIcon);

        //Get the arraylist of time limits
        List<TimeLimitInfo> timeLimits = profile.getTimeLimitsList();
        timeLimitsCopy = new ArrayList<>();

        //Create a backup copy of the currently existing arraylist and if the weekday and weekend time limits exist, set them to the fields
        if (timeLimits != null) {
            for (TimeLimitInfo timeLimit1 : timeLimits) {
                timeLimitsCopy.add(new TimeLimitInfo(timeLimit1));
                // Platform entries are matched by id without case. Other entries, and platform
                // entries whose days string is neither value, are only copied.
                if (timeLimit1.getTimeLimitId().equalsIgnoreCase(platformId)) {
                    String timeLimitDaysStr = timeLimit1.getTimeLimitDaysStr();
                    if ("weekdays".equalsIgnoreCase(timeLimitDaysStr)) {
                        weekdayTimeLimit = timeLimit1;
                    }
                    if ("weekend".equalsIgnoreCase(timeLimitDaysStr)) {
                        weekendTimeLimit = timeLimit1;
                    }
                }
            }
        }

        String instructions;

        hasWeekendLimits = Validation.isNotEmpty(profile.getWeekendString());
        if (hasWeekendLimits) {
            // New entries start at -1 minutes and are added to the live list so picker edits reach
            // the profile.
            if (weekdayTimeLimit == null) {
                //if there is no weekday time limit, create one by default
                weekdayTimeLimit = new TimeLimitInfo(platformIdInt, platformId, -1);
                weekdayTimeLimit.setTimeLimitDaysStr("weekdays");
                weekdayTimeLimit.setTimeLimitId(platformId);
                timeLimits.add(weekdayTimeLimit);
            }
            if (weekendTimeLimit == null) {
                //if there is no weekend time limit, create one by default
                weekendTimeLimit = new TimeLimitInfo(platformIdInt, platformId, -1);
                weekendTimeLimit.setTimeLimitId(platformId);
                weekendTimeLimit.setTimeLimitDaysStr("weekend");
                timeLimits.add(weekendTimeLimit);
            }
            // The tab for today, weekend or weekday, is selected first.
            boolean isWeekendToday = profile.isWeekendToday();
            AppLog.logDebug(logTag, "onCreate isWeekendToday " + isWeekendToday);

            int instructionsId;
            if (isWeekendToday) {
                instructionsId = R.string.setweekendtimelimitforplatform;
                selectedTab = 1;

            } else {
                instructionsId = R.string.setweekdaytimelimitforplatform;
                selectedTab = 0;
            }
            instructions = getString(instructionsId);
            daysTabLayout.setVisibility(View.VISIBLE);
            daysTabLayout.addTab(daysTabLayout.newTab().setText(getString(R.string.weekdays)));
            daysTabLayout.addTab(daysTabLayout.newTab().setText(getString(R.string.weekend)));

            //set TabLayout title descriptions for accessibility
            ViewGroup slidingTabStrip = (ViewGroup) daysTabLayout.getChildAt(0);
            View weekdays = slidingTabStrip.getChildAt(0);
            View weekend = slidingTabStrip.getChildAt(1);
            AccessibilityHelper.setDescription(weekdays, getString(R.string.access_weekdaytimelimit));
            AccessibilityHelper.setDescription(weekend, getString(R.string.access_weekendtimelimit));

            ContextCompat.getColor(appContext, R.color.lightgray);
            // Selecting a tab stores its position and refreshes the UI; reselecting refreshes with
            // the stored position.
            daysTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    AppLog.logDebug(logTag, "onTabReselected tab:" + tab.getText());
                    updateUiForTab(selectedTab);

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectedTab = tab.getPosition();
                    AppLog.logDebug(logTag, "onTabSelected tab:" + tab.getText() + ", pos: " + selectedTab);
                    updateUiForTab(selectedTab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    AppLog.logDebug(logTag, "onTabUnselected tab:" + tab.getText());

                }
            });
            // A TabLayout selects its first added tab on its own, so selecting tab 0 reaches
            // onTabReselected rather than onTabSelected. Both callbacks call updateUiForTab, so
            // currentTimeLimit is set either way.
            TabLayout.Tab tab = daysTabLayout.getTabAt(selectedTab);

            //selecting the tab sets the current time limit through the tab listener
            tab.select();

        } else {
            // Without a weekend split the single entry is the one whose days string is "weekdays",
            // if present. Otherwise a new entry with no days string is created and added to the
            // live list.
            instructions = getString(R.string.settimelimitforplatform);
            daysTabLayout.setVisibility(View.GONE);
            //hide the tab control
            currentTimeLimit = weekdayTimeLimit;
            if (currentTimeLimit == null) {
                //if there is no time limit for this platform, create a new one by default
                currentTimeLimit = new TimeLimitInfo(platformIdInt, platformName, -1);
                currentTimeLimit.setTimeLimitId(platformId);
                timeLimits.add(currentTimeLimit);
                AppLog.logDebug(logTag, "onCreate " + currentTimeLimit.toString());

            }
        }
        // The platform name goes into the instruction text for both branches.
        instructions = instructions.replace(getString(R.string.textreplace_platform), platformName);
        instructionsText.setText(instructions);

        // Kept in a field so the value-change listener can attach it again after detaching it.
        confirmListener = new SaveClickListener();
        setButton.setOnClickListener(confirmListener);

        // Each change writes the chosen minutes into currentTimeLimit, or -1 if npInfo is missing,
        // and zero minutes shows the reward-only alert. The Set button is disabled at index 0, or
        // with a weekend split only when both entries sit at picker index 0.
        valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

                // Reads out the label shown at the new index.
                numberPicker.announceForAccessibility(numberPicker.getDisplayedValues()[newVal]);
                int newDurationValue = -1;
                String newLabel = "";
                if (npInfo != null) {
                    newDurationValue = npInfo.getValueAt(newVal);
                    newLabel = npInfo.getLabel(newVal);
                } else {
                    AppLog.logDebug(logTag,"onValueChange npInfo null 2");
                }

                AppLog.logDebug(logTag, String.format(Locale.ENGLISH, "onValueChange newVal=%d, timeLimitVal=%d, timeLimitStr=%s",
                        newVal, newDurationValue, newLabel));

                currentTimeLimit.setTimeLimit(newDurationValue);
                if (newDurationValue == 0) {
                    TimeLimitUtils.showRewardOnlyAlert(currentTimeLimit, SetTimeLimitActivity.this);
                }

                if (!hasWeekendLimits) {
                    if (newVal == 0) {
                        setButton.setOnClickListener(null);
                        setButton.setAlpha(0.5f);
                        setButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    } else {
                        setButton.setOnClickListener(confirmListener);
                        setButton.setAlpha(1.0f);
                        setButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                } else {
                    if (weekdayTimeLimit.getTimeLimitNPIdx() == 0
                            && weekendTimeLimit.getTimeLimitNPIdx() == 0) {
                        setButton.setOnClickListener(null);
                        setButton.setAlpha(0.5f);
                        setButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    } else {
                        setButton.setOnClickListener(confirmListener);
                        setButton.setAlpha(1.0f);
                        setButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                    }
                }
            }
        };

        // Runs after valueChangeListener exists. In split mode the tab selection built the picker
        // before the listener was assigned, so this pass attaches it.
        updatePicker();
        // The Set button starts disabled even when a limit already exists, and becomes active only
        // after the user changes the picker.
        setButton.setOnClickListener(null);
        setButton.setAlpha(0.5f);
        setButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume so the button's description includes the platform name.
        AccessibilityHelper.setDescription(setButton, getString(R.string.access_settimelimit) + " " + platformName);
    }
}
