/*
 * Lets the user set extra minutes for each of the editable profile's time limits and sends those
 * extensions as rewards. onCreate stores a copy of the profile's time-limit reward map in
 * CacheMediator as a restore point, then hands the adapter the time-limit list and the send
 * button. A send click writes a one-entry reward list into the profile's map for every time limit
 * that matches today's day type and has a positive extension. It then runs SyncTimeLimitsTask
 * through a QueueTaskRunner. Success opens RewardSentActivity, and failure puts back the cached
 * map; leaving the screen also restores the cached map.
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
import com.telleria.circlehome.model.reward.TimeLimitRewardInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import sync.task.SyncTimeLimitsTask;

public class RewardTimeLimitActivity extends ToolbarActivity {

    private final static String logTag = RewardTimeLimitActivity.class.getName();

    private RecyclerView timeLimitList;
    private Button sendButton;

    /**
     * Keyed by time-limit id, valued in extension minutes; the send click reads it and ignores
     * missing or non-positive values.
     */
    protected HashMap<String, Integer> extensionsById;
    /**
     * A set, so sending the same time limit again does not raise the count given to
     * RewardSentActivity. It is not cleared between sends.
     */
    private HashSet<String> selectedIds;

    private String originActivity, dayType;

    private QueueTaskRunner runningTask;
    private SyncTimeLimitsTask sendTask;

    /**
     * The accessibility description, which includes the profile's name, is set only when enabling;
     * disabling leaves the previous description in place.
     */
    protected static void setSendButtonState(Button btnSend, boolean enabled) {
        final Context ctx = btnSend.getContext();
        btnSend.setEnabled(enabled);
        if(enabled) {
            final String targetName = CircleProfile.getEditableInstance(ctx).getName();
            AccessibilityHelper.setDescription(btnSend,
                    ctx.getString(R.string.access_sendreward)+" "+targetName);
        }
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rewardextendtimelimit;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig( new ToolbarConfig()
                .setTitleRes(R.string.extendtimelimit));
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardTimeLimitActivity.this.onBackPressed();
            }
        } );
    }

    @Override
    public void onBackPressed() {
        AppLog.logDebug(logTag, "onBackPressed");
        // Back is passed to the runner only while the send task is active and the runner is
        // running; in every other case the screen exits.
        if( sendTask != null && sendTask.isActive()
                && runningTask != null && runningTask.isRunning() ) {
            AppLog.logDebug(logTag, "onBackPressed ignoring, task running" );
            runningTask.handleBackPressed();
            return;
        }

        super.onBackPressed();
        // Writes the snapshot from onCreate back into the profile, so rewards added by a send are
        // dropped from the editable profile on exit.
        saveTimeLimitRewards();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        final Context ac = getApplicationContext();
        CircleProfile editProf = CircleProfile.getEditableInstance(ac);

        Bundle e = getIntent().getExtras();
        if(e!=null) {
            originActivity = e.getString("com.telleria.circlehome.EXTRA_ORIGINACTIVITY");
        }

//        Initialize cache
        cacheTimeLimitRewards(editProf);

//        Initialize UI
        extensionsById = new HashMap<>();
        selectedIds = new HashSet<>();
        // Compared case-insensitively with each time limit's day string, so only limits for
        // today's kind of day can be extended.
        dayType = editProf.isWeekendToday() ? "weekend" : "weekdays";

        timeLimitList = ((RecyclerView)findViewById(R.id.rvExtendTimeLimitList));
        sendButton = (Button) findViewById(R.id.btnRewardExtendTimeLimitSend);
        TimeLimitRewardAdapter listAdapter =
                new TimeLimitRewardAdapter(this, timeLimitList, sendButton);
        timeLimitList.setVerticalFadingEdgeEnabled( true );
        int fadeh = getResources().getDimensionPixelOffset(R.dimen.view_fade_h);
        timeLimitList.setFadingEdgeLength(fadeh);
        timeLimitList.setAdapter(listAdapter);
        timeLimitList.setLayoutManager(new LinearLayoutManager(ac));
        listAdapter.setData(editProf.getTimeLimitsList());
        listAdapter.notifyDataSetChanged();

        // Sending stays disabled until the adapter enables the button.
        setSendButtonState(sendButton, false);
        sendButton.setOnClickListener(new SendClickListener());
    }

    private void launchRewardSent() {
        Context ac = getApplicationContext();
        // Counts each distinct time limit rewarded by any send from this screen.
        final int numRewardsSent = selectedIds.size();
        Intent myIntent = new Intent();
        myIntent.setClass(ac, RewardSentActivity.class);
        // The origin extra is passed on only when this activity received one.
        if(originActivity!=null) {
            myIntent.putExtra("com.telleria.circlehome.EXTRA_ORIGINACTIVITY", originActivity);
        }
        myIntent.putExtra("com.telleria.circlehome.EXTRA_REWARDSSENT", numRewardsSent);
        myIntent.putExtra("com.telleria.circlehome.EXTRA_INANIM", R.anim.fadein);
        myIntent.putExtra("com.telleria.circlehome.EXTRA_OUTANIM", R.anim.fadeout);
        startActivity(myIntent);
    }

    private void saveTimeLimitRewards() {
        CircleProfile circleProfile = CircleProfile.getEditableInstance( getApplicationContext() );
        CacheMediator cache = CacheMediator.getInstance();
        circleProfile.setTimeLimitsRewardsMap(cache.getCachedTimeLimitRewardsMap());
    }
    private void cacheTimeLimitRewards( CircleProfile circleProfile ) {
        //Initialize cache with current time limit rewards
        CacheMediator cache = CacheMediator.getInstance();
        // Caching a new HashMap means later puts into the profile's map, such as the send loop's,
        // leave the snapshot's keys unchanged; the lists inside are still shared.
        cache.setCachedTimeLimitRewardsMap(
                new HashMap<>( circleProfile
                        .getTimeLimitRewardsMap()));
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Returns early when the button is disabled, so no task is built.
            if(!sendButton.isEnabled()) {
                AppLog.logDebug(logTag, "mBtnSend onClick disabled");
                return;
            }

            for(Map.Entry<String,Integer> entry : extensionsById.entrySet())
            {
                AppLog.logDebug(logTag, "debug mTlIdToExtensionMap " + "Key = " + entry.getKey() +
                        ", Value = " + entry.getValue());
            }

            final Context ctx = getApplicationContext();
            CircleProfile editProf = CircleProfile.getEditableInstance(ctx);

            for(TimeLimitInfo timeLimitInfo: editProf.getTimeLimitsList()) {
                String tlId = timeLimitInfo.getTimeLimitId();
                Integer extension = extensionsById.get(tlId);

                // Example: with dayType "weekdays", a limit whose days string is "Weekdays" and an
                // extension of 20 gets TimeLimitRewardInfo(id, 20, "0") put into the profile's
                // map, and its id is added to selectedIds. A missing or 0 extension is skipped.
                if( dayType.equalsIgnoreCase(
                        timeLimitInfo.getTimeLimitDaysStr() ) &&
                        extension != null && extension > 0) {

                    List<TimeLimitRewardInfo> rlist = new ArrayList<>();
                    rlist.add(new TimeLimitRewardInfo(tlId, extension, "0"));
                    Map<String, List<TimeLimitRewardInfo>> tlMap =
                            editProf.getTimeLimitRewardsMap();
                    tlMap.put(tlId, rlist);
                    selectedIds.add(tlId);
                }
            }

            sendTask = new SyncTimeLimitsTask(ctx);
            sendTask.setCallback(new ResultCallback<Boolean>() {

                @Override
                public void onResult(Boolean result) {
                    // A null result counts as failure.
                    boolean success = result!=null && result;
                    if (success) {
                        launchRewardSent();
                        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.EXTEND_TIMELIMIT_REWARD, ctx);
                    } else {
                        AppLog.logDebug(logTag, "Send reward query failed");
                        UiHelper.showConnectError(ctx);
                        CacheMediator cache = CacheMediator.getInstance();
                        // After a failed send, restoring the cached map removes the rewards just
                        // put into the profile.
                        editProf.setTimeLimitsRewardsMap(cache.getCachedTimeLimitRewardsMap());
                    }
                }
            });
            // An earlier runner is cancelled before the new one starts, so only one send queue is
            // active at a time.
            if(runningTask!=null)
                runningTask.cancelTasks();
            runningTask = new QueueTaskRunner();
            runningTask.addTask(sendTask);
            runningTask.executeForActivity(RewardTimeLimitActivity.this);
        }
    }
}
