/*
 * Lists the editable profile's time-limit and off-time rewards so they can be removed, then saves
 * the result by syncing the profile. onCreate stores the profile's two reward maps in the
 * CacheMediator singleton, and leaving without saving writes those cached maps back into the
 * profile. The adapter can switch the screen into a multi-select delete mode, which lays a second
 * toolbar over the content frame until endMultiSelectMode removes it. showSaveButton raises the
 * pending-changes flag, so back asks for confirmation under request code 28. saveRewards rebuilds
 * both reward maps from the extension fields and starts a sync, and finishSync then opens the
 * profile screen.
 */
package com.telleria.circlehome.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.SyncManager;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.model.reward.TimeLimitRewardInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.bottomsheet.Task;
import app.ui.bottomsheet.ViewUtils;
import app.control.QueueTaskRunner;
import profile.sync.ProfileSyncActivity;

public class RewardSummaryActivity extends ProfileSyncActivity {

    private static final String logTag = RewardSummaryActivity.class.getName();

    private RecyclerView recyclerView;
    private RewardSummaryAdapter adapter;

    private boolean pendingChanges = false;

    private Toolbar toolbar2;
    private ImageView multiSelectBackView;
    private TextView selectedCountText, deleteRewardsButton;
    /**
     * Keyed by time-limit id, valued in minutes; saveRewards skips entries whose value is 0.
     */
    HashMap<String,Integer> timeLimitExtensions;
    /**
     * saveRewards passes each key as the first OffTimeRewardInfo argument and its value as the
     * second, skipping zero values.
     */
    HashMap<Integer,Integer> offTimeExtensions;

    /**
     * Back is handed to this runner only while it is non-null and running.
     */
    private QueueTaskRunner pendingTask;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rewardsummary;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig( new ToolbarActivity.ToolbarConfig()
                .setTitleRes(R.string.rewardssummarytitle)
                .setDoneRes( R.string.done  ));
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardSummaryActivity.this.onBackPressed();
            }
        } );
        //done or save
        actionButton.setVisibility(View.INVISIBLE);
        // The save button stays hidden and disabled until showSaveButton reveals it after an edit.
        actionButton.setEnabled(false);
        actionButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardSummaryActivity.this.saveRewards();
            }
        } );
    }

    /**
     * Disabling both toolbar buttons keeps multi-select mode from being left by back or save,
     * except through its own back and delete controls.
     */
    private void setButtonsEnabled( boolean enabled ) {
        actionButton.setEnabled(enabled);
        backButton.setEnabled(enabled);
    }

    private void openProfile() {
        Intent myIntent = new Intent();
        myIntent.setClass(this, ProfileActivity.class);
        // CLEAR_TOP returns to an existing ProfileActivity in the task and closes the activities
        // above it, including this one.
        myIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity(myIntent);
    }

    @Override
    protected List<Task<Boolean>> createSyncTasks(Context ac) {
        // These are the tasks run by the profile sync that saveRewards starts.
        return SyncManager.getSessionTasks(ac);
    }

    @Override
    protected void finishSync() {
        super.finishSync();
        // The profile screen opens only after the sync that saveRewards began has finished.
        openProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 28 matches the request code given to startConfirmCancelChanges in onBackPressed.
            case 28:
                if (resultCode != Activity.RESULT_OK) {
                    AppLog.logDebug(logTag,"Reward Summary DON'T SAVE changes");
                    // Clearing the flag first lets the onBackPressed call below take the exit
                    // branch, restoring the cached maps and finishing, instead of asking again.
                    setPendingChanges( false );
                    onBackPressed();
                } else {
                    AppLog.logDebug(logTag,"Reward Summary SAVE changes");
                    saveRewards();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.logDebug(logTag, "onBackPressed");
        if( pendingTask != null && pendingTask.isRunning() ) {
            pendingTask.handleBackPressed();
            return;
        }
        // Unsaved edits lead to a confirmation screen, whose answer comes back through
        // onActivityResult.
        if( isPendingChanges() ) {
            startConfirmCancelChanges(
                    28,
                    ViewUtils.getThemeColor(this) );
        } else {
            super.onBackPressed();
            // Putting the cached maps back into the editable profile discards any reward edits
            // made on this screen.
            CacheMediator cache = CacheMediator.getInstance();
            CircleProfile editProf = CircleProfile.getEditableInstance(getApplicationContext());
            editProf.setTimeLimitsRewardsMap(cache.getCachedTimeLimitRewardsMap());
            editProf.setOffTimeRewardsMap(cache.getCachedOffTimeRewardsMap());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug( logTag,"onCreate");
        super.onCreate(savedInstanceState);

        toolbar2 = (Toolbar) findViewById(com.tornevan.circle.R.id.toolbar);
        final Context ac = getApplicationContext();

        CircleProfile editProf = CircleProfile.getEditableInstance(ac);
        //Initialize cache
        CacheMediator cache = CacheMediator.getInstance();
        // These maps are the restore point used by onBackPressed when the user leaves without
        // saving.
        cache.setCachedTimeLimitRewardsMap(editProf.getTimeLimitRewardsMap());
        cache.setCachedOffTimeRewardsMap(editProf.getOffTimeRewardsMap());
        timeLimitExtensions = new HashMap<>();
        offTimeExtensions = new HashMap<>();

        recyclerView = ((RecyclerView) findViewById(R.id.rewardsummaryrecyclerview));
        LinearLayoutManager layoutMgr = new LinearLayoutManager(ac);
        adapter = new RewardSummaryAdapter(this, recyclerView);
        // The adapter is filled from the same editable profile whose maps were just cached.
        adapter.loadFromEditableProfile(ac);
        recyclerView.setVerticalFadingEdgeEnabled( true );
        int fadeh = getResources().getDimensionPixelOffset(R.dimen.view_fade_h);
        recyclerView.setFadingEdgeLength(fadeh);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutMgr);

        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.CREATE_ACTIVITY_REWARDSUMMARY, ac);
    }


    public boolean isPendingChanges() {
        return pendingChanges;
    }

    public void setPendingChanges(boolean pendingChanges) {
        this.pendingChanges = pendingChanges;
    }

    protected void startMultiSelectMode() {
        AppLog.logDebug(logTag,"startMultiSelectMode");
        final Context ctx = getApplicationContext();

        adapter.setMultiSelectMode(true);
        // Selections from an earlier session are cleared before the selected count is shown.
        adapter.getDeletedRewards().clear();

//        Disable and hide normal toolbar elements
        toolbar2.setVisibility(View.INVISIBLE);
        setButtonsEnabled(false);
//        Set multi-selection layout
        View.inflate(this,
                R.layout.item_rewardsummary_multiselect_tb,
                ((FrameLayout)findViewById(android.R.id.content)));
        Toolbar toolbar = (Toolbar) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_rewardsummary_multiselect_tb, null, false);
        // These lookups find the copy attached to the content frame.
        multiSelectBackView = (ImageView) findViewById(R.id.imgBackRewardMultiSelect);
        selectedCountText = (TextView) findViewById(R.id.txtTitleRewardMultiSelect);
        deleteRewardsButton = (TextView) findViewById(R.id.txtDeleteRewardMultiSelect);
        Drawable multiSelectRD = UiHelper.createRippleFromResources(ctx,
                R.color.secondary,
                R.color.white);
        multiSelectBackView.setBackground(multiSelectRD);
        multiSelectBackView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The delete button gets its own mutated copy of the ripple, so its pressed state is not
        // shared with the back view's drawable.
        deleteRewardsButton.setBackground(
                multiSelectRD.getConstantState().newDrawable().mutate());

        multiSelectBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from multi-select clears the delete flags before the mode ends, so
                // nothing is removed.
                adapter.resetDeleteFlags();
                endMultiSelectMode();
            }
        });

        deleteRewardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.removeSelectedItems();
                endMultiSelectMode();
            }
        });
        // The title starts from the adapter's current count and is updated through
        // updateMultiSelectTitle as selections change.
        updateMultiSelectTitle(adapter.getSelectedCount());
    }

    protected void endMultiSelectMode() {
        adapter.setMultiSelectMode(false);
        // The count, the deleted set and the mode are all reset before the list is redrawn, so the
        // next multi-select session starts empty.
        adapter.setSelectedCount(0);
        adapter.getDeletedRewards().clear();
        adapter.notifyDataSetChanged();
        adapter.refreshAsync();
        // Set normal layout after multi select
        FrameLayout parentView= (FrameLayout)findViewById(android.R.id.content);
        View view=findViewById(R.id.toolbarRewardMultiSelect);
        // Removing the overlay by id undoes the inflate in startMultiSelectMode; the normal
        // toolbar and its buttons then come back.
        parentView.removeView(view);
        toolbar2.setVisibility(View.VISIBLE);
        setButtonsEnabled( true );
    }

    protected void updateMultiSelectTitle(int selectCount)
    {
        // With 0 selected, the delete button is hidden and disabled, and the title uses the plural
        // string, for example "0 " plus the plural text; with 1 selected it reads "1 " plus the
        // singular string.
        final boolean enabled = (selectCount>0);
        deleteRewardsButton.setEnabled(enabled);
        deleteRewardsButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if(enabled)
            AccessibilityHelper.setDescription(deleteRewardsButton,getString(R.string.access_deleterewards));
        final String rewardTxt = getString(
                selectCount == 1 ?
                        R.string.selected_singular :
                        R.string.selected_plural );
        String selectedNameStr = String.valueOf(selectCount) +" " +rewardTxt ;
        selectedCountText.setText( selectedNameStr );
    }

    /**
     * Both reward maps in the editable profile are replaced outright, not merged, before the sync
     * starts.
     */
    private void saveRewards() {
        CircleProfile editProf = CircleProfile.getEditableInstance(getApplicationContext());

        HashMap<String,List<TimeLimitRewardInfo>> tl = new HashMap<>();
        for(Map.Entry<String,Integer> entry : timeLimitExtensions.entrySet())
        {
            String id = entry.getKey();
            Integer mins = entry.getValue();
            AppLog.logDebug(logTag, "mTlIdToExtensionMap " +id +", " + mins);

            // Zero-minute entries get no reward. For example, {"a"=15, "b"=0} gives a map holding
            // only "a" with one TimeLimitRewardInfo("a", 15, "0").
            if (entry.getValue() == 0) {
                continue;
            }
            // Each time limit id maps to a list holding exactly one reward.
            List<TimeLimitRewardInfo> rlist = new ArrayList<>();
            rlist.add(new TimeLimitRewardInfo(id, mins, "0"));
            tl.put(id, rlist);
        }
        editProf.setTimeLimitsRewardsMap(tl);

        HashMap<Integer,List<OffTimeRewardInfo>> ot  = new HashMap<>();
        // For example, {30=10} yields 30 mapped to a single OffTimeRewardInfo(30, 10, "0").
        for(Integer mins : offTimeExtensions.keySet()){
            if( offTimeExtensions.get(mins) == 0){
                continue;
            }
            List<OffTimeRewardInfo> otlist = new ArrayList<>();
            otlist.add(new OffTimeRewardInfo(mins,offTimeExtensions.get(mins),"0"));
            ot.put(mins,otlist);
        }
        editProf.setOffTimeRewardsMap(ot);

        // Once this sync completes, finishSync opens ProfileActivity.
        startProfileSync();
    }
    public void showSaveButton() {
        // Setting the flag makes back ask for confirmation instead of leaving at once.
        setPendingChanges( true );
         actionButton.setVisibility( View.VISIBLE );
         actionButton.setEnabled(true);
        AccessibilityHelper.setDescription(actionButton, getString(R.string.access_savechanges));
    }

}
