/*
 * Lets a parent choose off times to disable as today's reward and sends the change. onCreate
 * caches the profile's off-time rewards map in CacheMediator as a restore point and copies it into
 * a working map. It then builds a RewardOffTimeAdapter that gets the Done button. Done writes the
 * working map into the profile and runs SyncFlexOffTimesTask through a QueueTaskRunner. Success
 * opens RewardSentActivity with the size of selectedItems, and failure shows a connect error and
 * restores the cached map. The hardware back press restores the cached map too, unless the running
 * task takes the press.
 */
package com.telleria.circlehome.ui.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.OffTimeInfo;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import app.ui.bottomsheet.Task;
import sync.task.SyncFlexOffTimesTask;

/**
 * This activity shows the users the available off times
 * that can be rewarded.
 */
public class RewardDisableOffTimeActivity extends ToolbarActivity {
    private static final String TAG = RewardDisableOffTimeActivity.class.getName();

    private Button doneButton;

    /**
     * Its size is the reward count sent on after a successful sync; it starts empty in onCreate
     * and is handed out through getSelectedItems.
     */
    private List<String> selectedItems;

    private String originActivity;

    /**
     * Working copy of the profile's rewards map; new HashMap copies the entries, but each list is
     * the same object the profile holds.
     */
    HashMap<Integer, List<OffTimeRewardInfo>> offTimeRewardsMap;

    /**
     * Null until Done is first clicked; each click makes a new runner, and onBackPressed asks the
     * latest one whether to take the back press.
     */
    private QueueTaskRunner rewardTask;

    private void restoreOffTimeRewards() {
        // Runs on a failed sync: puts back the snapshot cached in onCreate, replacing the working
        // map written to the profile on Done.
        Context context = getApplicationContext();
        UiHelper.showConnectError(context);
        // Restore original rewards map since updated map was not sent.
        CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        circleProfile.setOffTimeRewardsMap(CacheMediator.getInstance().getCachedOffTimeRewardsMap());
    }

    private void launchRewardSent() {
        Context context = getApplicationContext();
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.DISABLE_OFFTIME_REWARD, context);
        // Logs the analytics event, then opens RewardSentActivity with the selected count and,
        // only when known, the origin activity.
        int rewardsSentCount = selectedItems.size();

        Intent intent = new Intent();
        intent.setClass(context, RewardSentActivity.class);
        if (originActivity != null) {
            intent.putExtra("com.telleria.circlehome.EXTRA_ORIGINACTIVITY", originActivity);
        }
        intent.putExtra("com.telleria.circlehome.EXTRA_REWARDSSENT", rewardsSentCount);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() { return R.layout.activity_rewarddisableofftime; }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig().setTitleRes(R.string.disableofftime));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the base back handling directly, so the toolbar back skips this class's
                // override: no running-task check and no map restore.
                RewardDisableOffTimeActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        AppLog.logDebug(TAG, "onBackPressed");
        // While the runner handles back, the press is ignored. Otherwise the cached snapshot
        // replaces the profile's rewards map. Rewards dated "0" or with today's date key are
        // logged before finish.
        if (rewardTask != null && rewardTask.handleBackPressed()) {
            AppLog.logDebug(TAG, "onBackPressed ignoring, task running");
            return;
        }

        super.onBackPressed();

        CircleProfile circleProfile = CircleProfile.getEditableInstance(this);
        circleProfile.setOffTimeRewardsMap(CacheMediator.getInstance().getCachedOffTimeRewardsMap());

        for(OffTimeInfo offTime : circleProfile.getOffTimeList()) {
            List<OffTimeRewardInfo> offTimeRewards = circleProfile.getOffTimeRewardsMap().get(offTime.getId());
            if (offTimeRewards!=null && !offTimeRewards.isEmpty()) {
                for (OffTimeRewardInfo offTimeReward : offTimeRewards){
                    if (offTimeReward.getDate().equalsIgnoreCase("0") ||
                            offTimeReward.getDate().equalsIgnoreCase(UiHelper.getCurrentDateKey())) {
                        AppLog.logDebug(TAG, "otr: " + offTimeReward.getOffTimeId()
                                + ", " + offTimeReward.getStartExtension());
                    }
                }
            }
        }
        finish();


    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The origin extra is read only when extras exist; otherwise it stays null and
        // launchRewardSent leaves it out.
        if (extras != null) {
            originActivity = extras.getString("com.telleria.circlehome.EXTRA_ORIGINACTIVITY");
        }

        CircleProfile profile = CircleProfile.getEditableInstance(this);

        // The profile's map is cached before any edit as the restore point for back and failed
        // sync, then copied into the working map.
        CacheMediator.getInstance().setCachedOffTimeRewardsMap(profile.getOffTimeRewardsMap());
        HashMap<Integer, List<OffTimeRewardInfo>> offTimeRewardsMapCache = new HashMap<>();

        offTimeRewardsMap = new HashMap<>(profile.getOffTimeRewardsMap());

        AppLog.logDebug(TAG, "DEBUG BEFORE");

        // Logs every reward in the working map before edits; Done logs it again afterwards.
        for (Map.Entry<Integer, List<OffTimeRewardInfo>> offTimeRewards : offTimeRewardsMap.entrySet()) {
            for (OffTimeRewardInfo offTimeReward : offTimeRewards.getValue()) {
                AppLog.logDebug(TAG, String.format(Locale.getDefault(), "id: %d startMins: %d endMins: %d date: %s",
                        offTimeReward.getOffTimeId(), offTimeReward.getStartExtension(), offTimeReward.getEndExtension(), offTimeReward.getDate()));
            }
        }

        selectedItems = new ArrayList<String>();

        RecyclerView rvDisableOffTimeList = (RecyclerView) findViewById(R.id.rvDisableOffTimeList);

        doneButton = (Button)findViewById(R.id.btnRewardDisableOffTimeDone);

        RewardOffTimeAdapter offTimeAdapter = new RewardOffTimeAdapter(this);
        // The adapter receives the Done button; Done starts disabled here, and its click handler
        // checks isEnabled again before acting.
        offTimeAdapter.initFromCache(this, doneButton);

        rvDisableOffTimeList.setVerticalFadingEdgeEnabled(true);
        rvDisableOffTimeList.setFadingEdgeLength(getResources().getDimensionPixelOffset(R.dimen.view_fade_h));
        rvDisableOffTimeList.setAdapter(offTimeAdapter);
        rvDisableOffTimeList.setLayoutManager(new LinearLayoutManager(this));
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!doneButton.isEnabled()) {
                    AppLog.logDebug(TAG, "mBtnDone onClick disabled");
                    return;
                }

                AppLog.logDebug(TAG, "DEBUG AFTER");

                for (Map.Entry<Integer, List<OffTimeRewardInfo>> offTimeRewards : offTimeRewardsMap.entrySet()) {
                    for (OffTimeRewardInfo offTimeReward : offTimeRewards.getValue()) {
                        AppLog.logDebug(TAG, String.format(Locale.getDefault(), "id: %d startMins: %d endMins: %d date: %s",
                                offTimeReward.getOffTimeId(), offTimeReward.getStartExtension(), offTimeReward.getEndExtension(), offTimeReward.getDate()));
                    }
                }

                // The working map goes into the profile before the sync runs; a true result
                // launches the sent screen, false restores the snapshot.
                profile.setOffTimeRewardsMap(offTimeRewardsMap);

                Context context = getApplicationContext();
                Task<Boolean> task = new SyncFlexOffTimesTask(context);
                task.setCallback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean code) {
                        if (code) {
                            launchRewardSent();
                        } else {
                            restoreOffTimeRewards();
                        }
                    }
                });
                rewardTask = new QueueTaskRunner();
                rewardTask.addTask(task);
                rewardTask.executeForActivity(RewardDisableOffTimeActivity.this);
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Logs only.
        AppLog.logDebug(TAG, "onResume");
        super.onResume();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getSelectedItems() {
        return selectedItems;
    }

}
