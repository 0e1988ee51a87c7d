/*
 * Builds the screen where a parent picks a reward: extend a time limit, disable an off time or
 * allow a late bed time, plus a link to edit existing rewards. onCreate looks up the views, checks
 * a profile pid when the intent asks for it, and registers a local receiver for cache updates. It
 * may also start a full query, then calls refreshRewardOptions. That method reads the editable
 * CircleProfile and sets each button enabled, disabled-looking or hidden. The receiver refreshes
 * the profile and reruns that method. onResume puts the child's name into the prompt, and
 * onDestroy unregisters the receiver.
 */
package com.telleria.circlehome.ui.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.QueryAllTask;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.TimeLimitUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.control.ResultCallback;
import app.ui.bottomsheet.Task;

/**
 * This activity shows the users the options available to
 * reward their child.
 */
public class RewardCreateActivity extends ToolbarActivity {
    private static final String TAG = RewardCreateActivity.class.getName();

    /**
     * Receiver for cache-updated broadcasts and its filter; both are null whenever no receiver is
     * registered, and registerForAsyncUpdates uses that to decide whether to unregister.
     */
    private BroadcastReceiver mCacheUpdatedReceiver;
    private IntentFilter mCacheUpdatedFilter;

    private Button extendTimeLimitButton;
    private Button disableOffTimeButton;
    private Button lateBedTimeButton;

    private TextView selectRewardText;
    private TextView editRewardText;

    private int timeLimitExtensionCount;	// available time limits that are rewarded today
    private int timeLimitCount;		// allocated time limits
    /**
     * Off times enabled today and how many carry an off-time-only reward today;
     * refreshRewardOptions rewrites both on each call and enables the off-time button only while
     * the second is lower than the first.
     */
    private int enabledOffTimeTodayCount;
    private int rewardedOffTimeTodayCount;
    /**
     * Written only when tonight's bed time exists and is enabled, so otherwise it keeps whatever
     * an earlier refresh stored.
     */
    private boolean bedTimeRewarded;

    public RewardCreateActivity() {
    }

    /**
     * Each listener is a field initializer, so it exists before onCreate or refreshRewardOptions
     * hands it to a view; each opens one reward screen with an explicit intent on the application
     * context and passes no extras.
     */
    View.OnClickListener extendTimeLimitClickListener = v -> onExtendTimeLimitClick(v);
    private void onExtendTimeLimitClick(View v) {
        AppLog.logDebug(TAG, "mBtnExtendTimeLimit onClick");
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RewardTimeLimitActivity.class);
        startActivity(intent);
    }

    View.OnClickListener disableOffTimeClickListener = v -> onDisableOffTimeClick(v);
    private void onDisableOffTimeClick(View v) {
        AppLog.logDebug(TAG, "mDisableOfftimeClickListener onClick");
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RewardDisableOffTimeActivity.class);
        startActivity(intent);
    }

    View.OnClickListener lateBedTimeClickListener = v -> onLateBedTimeClick(v);
    private void onLateBedTimeClick(View v) {
        AppLog.logDebug(TAG, "mLateBedTimeClickListener onClick");
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RewardLateBedTimeActivity.class);
        startActivity(intent);
    }

    /**
     * Set on the edit link in onCreate rather than through updateRewardButton, so it stays
     * attached even while the link is hidden.
     */
    View.OnClickListener editExistingRewardClickListener = v -> onEditExistingRewardClick(v);
    private void onEditExistingRewardClick(View v) {
        AppLog.logDebug(TAG, "mEditExistingRewardClickListener onClick");
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RewardSummaryActivity.class);
        startActivity(intent);
    }

    /**
     * Used as the QueryAllTask callback; it sends the async-update-ready action through the local
     * broadcast manager only on a true result and does nothing on false.
     */
    private static void notifyAsyncUpdateReady(Context context, Boolean success) {
        if (success) {
            Intent intent = new Intent();
            intent.setAction("com.telleria.circlehome.ACTION_ASYNCUPDATE_READY");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Always drops the current receiver first, so calling with true twice never leaves two
     * receivers, and calling with false when none was registered only clears the fields.
     */
    private void registerForAsyncUpdates(boolean bRegister) {
        AppLog.logDebug(TAG,"registerForAsyncUpdates mCacheUpdatedReceiver " + bRegister);
        LocalBroadcastManager lbr = LocalBroadcastManager.getInstance(CircleHomeApplication.appContext);
        if (mCacheUpdatedReceiver != null) {
            AppLog.logDebug(TAG,"unregister previous receiver");
            // If previously registered, then we need to unregister
            lbr.unregisterReceiver(mCacheUpdatedReceiver);
        }
        mCacheUpdatedReceiver = null;
        mCacheUpdatedFilter = null;
        if (bRegister) {
            mCacheUpdatedReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppLog.logDebug(TAG, "mCacheUpdatedReceiver onReceive");
                    // The editable profile is refreshed before the buttons are recomputed, so
                    // refreshRewardOptions reads the new data rather than the old editable copy.
                    CircleProfile.refreshEditableInstance(context);
                    refreshRewardOptions();
                }
            };
            mCacheUpdatedFilter = new IntentFilter("com.telleria.circlehome.ACTION_NOTIFYCACHEUPDATED");
            lbr.registerReceiver(mCacheUpdatedReceiver, mCacheUpdatedFilter);
        }
    }

    /**
     * Update a reward button depending on whether the reward option is enabled or not.
     * @param enabled True if the reward is enabled
     * @param button The button to update
     * @param iconId The id of the drawable icon for the button
     * @param labelId The id of the string resource for the label
     * @param listener The View.OnClickListener for the button when it is enabled
     */
    private void updateRewardButton(boolean enabled, Button button, int iconId, int labelId, View.OnClickListener listener) {
        Context context = getApplicationContext();
        final String text = getString(R.string.access_createreward);
        Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.ic_chevron_right);
        // Both branches make the button visible, so one hidden by an earlier refresh comes back
        // when its state changes; the enabled look adds the right chevron and the listener, while
        // the disabled look drops both, dims to 38 percent alpha and hides the button from
        // accessibility services.
        if (enabled) {
            AccessibilityHelper.setDescription(button, text);
            button.setVisibility(View.VISIBLE);
            button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(iconId), null, backgroundDrawable, null);
            button.setOnClickListener(listener);
            button.setText(labelId);
            button.setTextColor(getResources().getColor(R.color.text_over_light));
            button.setAlpha(1f);
            button.setEnabled(true);
        } else {
            AccessibilityHelper.appendNoRewardHint(button, context);
            button.setVisibility(View.VISIBLE);
            button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            button.setOnClickListener(null);
            button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(iconId), null, null, null);
            button.setText(labelId);
            button.setTextColor(getResources().getColor(R.color.flavor_text_secondary));
            button.setAlpha(0.38f);
            button.setEnabled(false);
        }
    }

    // Returns true if a time limit active today has not been rewarded yet
    private boolean hasTimeLimitWithNoReward() {
        boolean retval = false;
        String name;
        int limit;
        CircleProfile profile = CircleProfile.getEditableInstance(getApplicationContext());
        boolean timeLimitSet = profile.hasTimeLimitSet();
        boolean timeLimitExists = profile.timeLimitExists();
        int timeLimitTodayRewardCount = profile.getTimeLimitRewardCount();
        List<TimeLimitInfo> tlList = profile.getTimeLimitsList();
        // A null list, or a profile without a limit both set and existing, gives false before any
        // loop; the reward total read above is only logged.
        if (tlList == null) return false;
        if (!timeLimitSet || !timeLimitExists) return false;

        retval = false;
        for(TimeLimitInfo limitInfo : tlList) {
            name = limitInfo.getTimeLimitStr();
            limit = limitInfo.getTimeLimitMinutesInt();
            int perCategoryReward = profile.getTimeLimitRewardToday(limitInfo.getTimeLimitId());
            // mark as rewardable if a time limit is set and it's below the maximum
            if ( limit > -1 && limit<Constants.maxMinutes) {
                if (perCategoryReward==0) {
                    boolean activeToday = TimeLimitUtils.isTimeLimitActiveToday(limitInfo, profile);
                    if (activeToday) {
                        //   Not rewarded yet, time limit set and active today
                        AppLog.logDebug(TAG, "timeLimitWithNoRewardExists true for:" + name);
                        retval = true;
                        break;
                    }
                }
            }
        }
        AppLog.logDebug(TAG, "timeLimitWithNoRewardExists\ntimeLimitSet: " + timeLimitSet + "\ntimeLimitExists: " + timeLimitExists + "\ntimeLimitRewardCount:" + timeLimitTodayRewardCount
                + "\nretval:" + retval);
        return  retval;
    }

    /**
     * Recomputes the three reward buttons and the edit link from the editable profile; it runs at
     * the end of onCreate and again from the cache-updated receiver. Each section first hides its
     * button when its feature is turned off.
     */
    private void refreshRewardOptions() {
        CircleProfile profile = CircleProfile.getEditableInstance(getApplicationContext());

        enabledOffTimeTodayCount = profile.getEnabledOffTimeTodayCount();
        rewardedOffTimeTodayCount = profile.getOffTimeOnlyRewardCount();
        AppLog.logDebug(TAG, "enabledOffTimesTodayCount: " + enabledOffTimeTodayCount
                + ", rewardedOffTimesTodayCount:" + rewardedOffTimeTodayCount);
        if (!FeatureRegistry.isFeatureEnabled(Constants.FEATURE.FOCUSTIME, true)) {
            disableOffTimeButton.setVisibility(View.GONE);
        } else if (enabledOffTimeTodayCount == 0) {
            updateRewardButton(false, disableOffTimeButton,
                    R.drawable.ic_focustime_disabled,
                    R.string.rewardcreatetypenoofftime, null
            );
        } else {
            if (rewardedOffTimeTodayCount<enabledOffTimeTodayCount) {
                updateRewardButton(true, disableOffTimeButton,
                        R.drawable.ic_focustime,
                        R.string.rewardcreatetypedisablefocustime, disableOffTimeClickListener
                );
            } else {
                disableOffTimeButton.setVisibility(View.GONE);
            }
        }
        disableOffTimeButton.setSelected(true);

        // The counters are reset so repeated refreshes don't add up. Only limits above -1 are
        // counted, and one with a reward today also counts as extended, e.g. limits of -1, 30 and
        // 90 minutes with a reward on the 90 give 2 and 1; here these counts are only logged.
        timeLimitExtensionCount = 0;
        timeLimitCount = 0;
        int timeLimitTodayRewardCount;
        if (profile.hasTimeLimitSet()) {
            for(TimeLimitInfo limitInfo : profile.getTimeLimitsList()) {
                if (limitInfo.getTimeLimitMinutesInt() > -1) {
                    timeLimitCount++;
                    timeLimitTodayRewardCount = profile.getTimeLimitRewardToday(limitInfo.getTimeLimitId());
                    if (timeLimitTodayRewardCount > 0) {
                        timeLimitExtensionCount++;
                    }
                }
            }
        }
        AppLog.logDebug(TAG, "tl count " + timeLimitCount + ", tl extension count: " + timeLimitExtensionCount);

        // Hidden when the feature is off or the profile is at the none filter level. With a limit
        // set and existing, the button is enabled only if hasTimeLimitWithNoReward finds an
        // unrewarded active limit, and hidden otherwise. With no limit it shows the disabled look.
        if (!FeatureRegistry.isFeatureEnabled(Constants.FEATURE.TIMELIMITS, true)) {
            extendTimeLimitButton.setVisibility(View.GONE);
        } else if (!profile.isNoneFilterLevel()){
            if (profile.hasTimeLimitSet() && profile.timeLimitExists()) {
                if (hasTimeLimitWithNoReward()) {
                    updateRewardButton(true, extendTimeLimitButton,
                            R.drawable.ic_timelimits,
                            R.string.rewardcreatetypeextendtimelimit, extendTimeLimitClickListener);
                } else {
                    extendTimeLimitButton.setVisibility(View.GONE);
                }
            } else {
                updateRewardButton(false, extendTimeLimitButton,
                        R.drawable.ic_timelimits_disabled,
                        R.string.rewardcreatetypenotimelimit, null);
            }
        } else {
            extendTimeLimitButton.setVisibility(View.GONE);
        }
        extendTimeLimitButton.setSelected(true);

        int bedTimeRewardCount;
        BedTimeInfo bedTimeInfoTonight = profile.getBedTimeInfoTonight();
        if (!FeatureRegistry.isFeatureEnabled(Constants.FEATURE.BEDTIME, true)) {
            lateBedTimeButton.setVisibility(View.GONE);
        } else if (bedTimeInfoTonight == null || !bedTimeInfoTonight.isEnabled()) {
            updateRewardButton(false, lateBedTimeButton,
                    R.drawable.ic_bedtime_disabled,
                    R.string.nobedtimetonight, null
            );
        } else {
            int bedTimeId = bedTimeInfoTonight.getId();
            bedTimeRewardCount = profile.getOffTimeRewardToday(bedTimeId);
            AppLog.logDebug(TAG, "getOffTimeRewardToday: " + bedTimeId + ", reward: " + bedTimeRewardCount);

            bedTimeRewarded = (bedTimeRewardCount>0);
            if (!bedTimeRewarded) {
                updateRewardButton(true, lateBedTimeButton,
                        R.drawable.ic_bedtime,
                        R.string.rewardcreatetypelatebedtime, lateBedTimeClickListener
                );
            } else {
                lateBedTimeButton.setVisibility(View.GONE);
                // This visibility is overwritten by the total reward check below, which alone
                // decides whether the edit link shows.
                editRewardText.setVisibility(View.VISIBLE);
            }
        }
        lateBedTimeButton.setSelected(true);

        AppLog.logDebug(TAG, "profile.hasEnabledBedTimeToday:" + profile.hasEnabledBedTimeToday() + ", bedtimerewards count" + profile.getBedTimeOnlyRewardCount());

        // show "edit this reward" if there exists a reward either active or scheduled
        if (profile.getAllOffTimeRewardCount() + profile.getTimeLimitRewardCount() > 0) {
            editRewardText.setVisibility(View.VISIBLE);
        } else {
            editRewardText.setVisibility(View.GONE);
        }
        AccessibilityHelper.setDescription(editRewardText, getString(R.string.access_editrewards));
    }

    private void onFinishClick(View v) {
        finish();
    }

    private void onHelpClick(View v) {
        UiHelper.showHelpWithVideo(this,
                R.string.rewards_help_title,
                R.string.rewards_help_description,
                "https://video.example/rewards-help");
    }

    @Override
    protected int getLayoutResId() { return R.layout.activity_rewardcreate; }

    @Override
    protected void initViews() {
        // Back finishes the activity, and the toolbar action icon is made visible and opens the
        // rewards help with its video.
        applyToolbarConfig(new ToolbarConfig().setTitleRes(R.string.rewards));
        backButton.setOnClickListener(v -> onFinishClick(v));
        actionIconView.setVisibility(View.VISIBLE);
        actionIconView.setOnClickListener(v -> onHelpClick(v));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Views are looked up only after super.onCreate; the receiver fields start cleared so the
        // first registerForAsyncUpdates has nothing to unregister.
        mCacheUpdatedReceiver = null;
        mCacheUpdatedFilter = null;

        selectRewardText = (TextView)findViewById(R.id.txtSelectReward);
        editRewardText = (TextView)findViewById(R.id.txtEditReward);
        editRewardText.setOnClickListener(editExistingRewardClickListener);
        extendTimeLimitButton = (Button)findViewById(R.id.rewardtypeextendtimelimitcontainer);
        disableOffTimeButton = (Button)findViewById(R.id.rewardtypedisableofftimecontainer);
        lateBedTimeButton = (Button)findViewById(R.id.rewardtypelatebedtimecontainer);

        CacheMediator cache = CacheMediator.getInstance();
        Intent intent = getIntent();

        // The profile check and the background query happen only when the intent carries the
        // my-circle request extra.
        boolean isMyCirclePidContext = intent!=null
                && (intent.getStringExtra("com.telleria.circlehome.EXTRA_MYCIRCLEREQUEST") != null);

        if (isMyCirclePidContext) {
            // make sure you have a valid pid
            String pid = intent.getStringExtra("com.telleria.circlehome.EXTRA_PROFILE_PID");
            // An invalid pid becomes an empty string before the cache lookup. A missing profile
            // shows an error that exits, and the early return skips receiver registration and
            // refreshRewardOptions.
            if (!Validation.isValid(pid)) pid = "";
            CircleProfile profile = cache.getCachedProfileByPid(pid);
            if (profile == null) {
                AlertDialogHelper.showErrorAndExit(this, R.string.profilenotfounderror_msg);
                return;		// Error showing user, so abort the rest of the activity
            }
        }

        // Register for cache update notifications
        registerForAsyncUpdates(true);

        // The receiver is registered just before this, ahead of the query and the first refresh,
        // so later cache-updated broadcasts rerun refreshRewardOptions. A full query starts only
        // in the my-circle context with an invalid cache.
        if (isMyCirclePidContext && !CacheMediator.getInstance().isValid()) {
            Context context = getApplicationContext();
            Task task = new QueryAllTask(context, false);
            task.setCallback((ResultCallback<Boolean>) b -> notifyAsyncUpdateReady(context, b));
            CircleUtils.attachPresenter(this, task);
        }

        // Buttons are built at once from data already cached, without waiting for the query.
        refreshRewardOptions();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        AppLog.logDebug(TAG, "onDestroy");
        super.onDestroy();
        // Passing false only unregisters and clears the fields, which also covers the early return
        // in onCreate where nothing was registered.
        registerForAsyncUpdates(false);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Logs and calls through to the base class only.
        AppLog.logDebug(TAG, "onPause");
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        AppLog.logDebug(TAG, "onRestart");
        super.onRestart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        AppLog.logDebug(TAG, "onResume");
        super.onResume();
        // The local string shadows the TextView field, hence the explicit this below. The
        // placeholder text from the second resource is replaced with the profile name, or removed
        // when the name is null, on every resume.
        String selectRewardText = getResources().getString(R.string.rewardcreateselecttype);
        String selectRewardTextReplacement = getResources().getString(R.string.rewardcreateselecttypereplace);
        CircleProfile profile = CircleProfile.getEditableInstance(getApplicationContext());
        String name = profile.getName();
        if (name == null) {
            AppLog.logWarning(TAG, "Name expected, got null");
            name = "";
        }
        selectRewardText = selectRewardText.replace(selectRewardTextReplacement, name);
        this.selectRewardText.setText(selectRewardText);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        AppLog.logDebug(TAG, "onStart");
        super.onStart();

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Logs only; the cache receiver stays registered across stop and start until onDestroy.
        AppLog.logDebug(TAG, "onStop");
        super.onStop();
    }
}
