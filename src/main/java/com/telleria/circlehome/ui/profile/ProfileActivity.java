/*
 * Shows the profile screen: a RecyclerView of feature rows backed by the profiles list, plus name,
 * initial or photo, badge and pause controls. The editable CircleProfile instance is the shared
 * state; onResume refreshes it before reading it, and pause changes write its mode locally before
 * ProfileModeTask syncs it. The components added in initComponents get this activity in
 * customizeUX, and addProfile and replaceProfile let outside code change the rows, which appear
 * after refreshAdapter. A successful sync calls reloadProfile, which refreshes the profile, the
 * pause label, button and badge, and the title crossfade.
 */
package com.telleria.circlehome.ui.profile;

import location.LocationRowHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bedtime.BedTimeRow;
import app.ui.bottomsheet.Task;
import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import app.device.list.ProfileDevicesRowHandler;
import filter.FilterRowHandler;
import history.HistoryRowHandler;
import offtime.OffTimeRowHandler;
import app.profile.ui.FeatureListAdapter;
import app.profile.ui.ProfileItem;
import rewards.RewardsRowHandler;
import app.timelimits.TimeLimitsFeature;
import usage.UsageRowHandler;

import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.repositories.ProfileRepository;
import com.telleria.circlehome.ui.ActivityAware;
import com.telleria.circlehome.ui.EditProfileActivity;
import com.telleria.circlehome.ui.PremiumUxHandler;
import com.telleria.circlehome.ui.ProfilePauseButtonSetup;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import tasks.ProfileModeTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProfileActivity extends ToolbarActivity {
    private static final String TAG = ProfileActivity.class.getName();

    private TextView nameView;
    /**
     * The same list object is handed to the adapter; it is created in onCreate, so adding rows
     * before then fails.
     */
    private List<ProfileItem> profiles;
    private RecyclerView profileRecycler;
    private FeatureListAdapter adapter;

    /**
     * The row is not shown until the next refreshAdapter, such as the one in onResume.
     */
    public void addProfile(ProfileItem item) {
        profiles.add(item);
    }

    /**
     * Replaces the matching item in the list and refreshes the adapter
     *
     * @param newItem the new profile item
     */
    public void replaceProfile(ProfileItem newItem) {
        // Matching uses ProfileItem.equals, and the last match wins; if nothing matches, index
        // stays 0 and the first row is replaced, so the list must hold at least one item.
        int index = 0;
        for (int i = 0; i < profiles.size(); i++) {
            ProfileItem oldItem = profiles.get(i);
            if (oldItem.equals(newItem)) {
                index = i;
            }
        }
        profiles.set(index, newItem);
        refreshAdapter();
    }

    public void togglePause() {
        CircleProfile profile = CircleProfile.getEditableInstance(getApplicationContext());
        // Reads the current state and writes the opposite, e.g. a paused profile becomes unpaused.
        setPaused(!profile.isPaused());
    }

    protected void updatePauseUi() {
        Context ctx = getApplicationContext();
        CircleProfile profile = CircleProfile.getEditableInstance(ctx);
        // The field is kept here because reloadProfile reads it right after this call for the
        // title crossfade.
        isPaused = profile.isPaused();
        pausedLabel.setVisibility(isPaused?View.VISIBLE:View.GONE);
        // The badge is set 640 ms later on this thread's looper, using the profile read now rather
        // than a newer one.
        new Handler().postDelayed(() -> updateBadge(profile), 640L);

        Drawable pauseButtonDrawable = ContextCompat.getDrawable(ctx, isPaused?R.drawable.selector_button_deep_aqua:R.drawable.selector_button);
        int buttonStringId = isPaused ? R.string.unpause_profile : R.string.pause_profile;
        pauseButton.setText(buttonStringId);
        pauseButton.setBackground(pauseButtonDrawable);
    }

    /**
     * The local mode changes to "Pause" or "Filter" before the task runs. The previous mode goes
     * to ProfileModeTask along with the new state.
     */
    protected void setPaused(boolean paused) {
        final Context ctx = getApplicationContext();
        CircleProfile profile = CircleProfile.getEditableInstance(ctx);
        // The old mode has to be read before setMode overwrites it; e.g. pausing a profile in
        // "Filter" sets it to "Pause" and passes paused=true with prevMode "Filter".
        final String prevMode = profile.getMode();
        profile.setMode(paused ? "Pause" : "Filter", ctx);
        // Kept in a field so cancelPendingTasks can cancel it later.
        syncProfileTask = new ProfileModeTask(this, profile, paused, prevMode);
        syncProfileTask.setCallback(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // A null result counts as failure, the same as false.
                if ((result != null) && result) {
                    reloadProfile();
                } else {
                    UiHelper.showConnectError(ctx);
                }
            }
        });
        FragmentTaskRunner taskRunner = new QueueTaskRunner();
        taskRunner.addTask(syncProfileTask);
        taskRunner.executeForActivity(this);
    }

    private Task<Boolean> syncProfileTask;
    private Task<Boolean> syncLoadingTask;

    private void onProfilePauseClick(View v) {
        AppLog.logDebug(TAG, "mBtnProfilePause onClick");
        togglePause();
    }

    private void onProfilePauseButtonClick(View v) {
        AppLog.logDebug(TAG, "mBtnProfilePause onClick");
        togglePause();
    }


    /**
     * Shows the profile's badge, or hides it when there is none
     *
     * @param profile the profile whose badge is shown
     */
    private void updateBadge(CircleProfile profile) {
        int badgeId = profile.getBadgeDrawable();
        if (badgeId == -1) {
            badgeImage.setVisibility(View.GONE);
        } else {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageDrawable(getResources().getDrawable(badgeId));
        }
    }

    /**
     * The list is passed again and fully rebound; row identity across rebinds relies on the stable
     * ids set in onCreate.
     */
    private void refreshAdapter() {
        adapter.setItems(profiles);
        adapter.notifyDataSetChanged();
    }

    private void openEditProfile() {
        Context ctx = getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(ctx, EditProfileActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", false);
        startActivity(intent);
    }

    /**
     * Reloads the profile and refreshes the pause state.
     */
    private void reloadProfile() {
        // updatePauseUi must run before the crossfade because it sets isPaused, which the
        // crossfade reads.
        ProfileRepository.refreshProfile(this);
        updatePauseUi();
        startTitleCrossfade(isPaused);
    }

    @Override
    public void onReconnected() {
        // recreate rebuilds the activity, so onCreate and onResume run again and reload all rows.
        recreate();
    }
    private TextView pausedLabel;
    private Button pauseButton;

    private ImageView badgeImage;
    private boolean isPaused;

    @Override
    public void customizeUX() {
        // Finds the pause views again and sets the click listener back to onProfilePauseClick.
        initPauseViews();

        profiles.clear();

        // Each component gets this activity; the sort then orders whatever rows are in the list by
        // ProfileItem's natural ordering.
        for (ActivityAware comp : components) {
            comp.setActivity(this);
        }
        Collections.sort(profiles);
    }

    /**
     * Inits the views required for the Pause logic.
     */
    private void initPauseViews() {
        pausedLabel = (TextView) findViewById(R.id.txtProfilePause);
        badgeImage = (ImageView) findViewById(R.id.imgBadge);
        pauseButton = (Button) findViewById(R.id.btnProfilePause);
        pauseButton.setOnClickListener(view -> onProfilePauseClick(view));
    }

    /**
     * Cancels the pending sync tasks and resets the pause button listener.
     */
    private void cancelPendingTasks() {
        AppLog.logDebug(TAG, "enableTouchForActivity");
        if (syncProfileTask != null) {
            // isCancelled is read before cancel(true), so the log shows the state before this
            // attempt.
            boolean cancelled = syncProfileTask.isCancelled();
            boolean cancelSuccess = syncProfileTask.cancel(true);
            AppLog.logDebug(TAG, "Tried to cancel sync profile task: isCancelled=" + cancelled + ", cancelSuccess=" + cancelSuccess);
        }
        if (syncLoadingTask != null) {
            boolean cancelled = syncLoadingTask.isCancelled();
            boolean cancelSuccess = syncLoadingTask.cancel(true);
            AppLog.logDebug(TAG, "Tried to cancel sync loading task: isCancelled=" + cancelled + ", cancelSuccess=" + cancelSuccess);
        }

        // Replaces the listener set by initPauseViews; both handlers call togglePause.
        pauseButton.setOnClickListener(view -> onProfilePauseButtonClick(view));
    }

    private TextView initialView;
    public ImageView photoView;

    /**
     * Updates the profile initial view.
     *
     * @param profile the profile to set the initial view for.
     */
    private void updateInitialView(CircleProfile profile) {
        initialView = (TextView) findViewById(R.id.txtInitial);

        // reloadProfile below runs on every resume through this method, refreshing the profile and
        // the pause UI.
        UiHelper.setProfileAvatar(this, photoView, 0, 0, 0, 0);
        photoView.setTag(Boolean.FALSE);
        reloadProfile();
        // The initial letter appears only when no photo is cached for the pid and the pid is not
        // "0"; otherwise it is hidden but keeps its space.
        if (CacheMediator.getInstance().getCachedPhotoBitmap(profile.getPid()) == null
                && !profile.getPid().equals("0")) {
            initialView.setText(profile.getInitial());
            initialView.setVisibility(View.VISIBLE);
        } else {
            initialView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * loads the editable profile.
     */
    private void loadEditableProfile() {
        CircleProfile profile = CircleProfile.getEditableInstance(getApplicationContext());
        editView = (TextView) findViewById(R.id.txtEdit);
        photoView = (ImageView) findViewById(R.id.imgProfileSettingsPhoto);

        isPaused = profile.isPaused();
        // initPauseViews has to come first because cancelPendingTasks sets the listener on
        // pauseButton.
        initPauseViews();
        cancelPendingTasks();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // Eleven components are appended after those added by the base class; customizeUX later
        // gives each one this activity.
        ActivityAware[] comps = new ActivityAware[]{
                new PremiumUxHandler(),
                new ProfilePauseButtonSetup(),
                new LocationRowHandler(),
                new ProfileDevicesRowHandler(),
                new RewardsRowHandler(),
                new UsageRowHandler(),
                new FilterRowHandler(),
                new BedTimeRow(),
                new TimeLimitsFeature(),
                new OffTimeRowHandler(),
                new HistoryRowHandler()
        };

        components.addAll(Arrays.asList(comps));

    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig()
                .setAltTitleRes(R.string.paused)
                .setEditRes(R.string.edit));
        editView.setVisibility(View.VISIBLE);
        // The analytics event is logged after the edit screen is started; the extra marks this as
        // editing, not adding.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditProfile();
                AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.CLICK_PROFILEEDIT,
                        getApplicationContext());
            }
        });
        // Toolbar back goes through onBackPressed so the same log line and default handling apply.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        AppLog.logDebug(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug(TAG, "onCreate");
        // This runs before profiles exists, which works because loading the profile and pause
        // views does not touch the list.
        loadEditableProfile();

        profiles = new ArrayList<>();

        Context ctx = getApplicationContext();
        nameView = (TextView) findViewById(R.id.txtProfileName);
        profileRecycler = (RecyclerView) findViewById(R.id.profileRv);
        badgeImage = (ImageView) findViewById(R.id.imgBadge);

        adapter = new FeatureListAdapter(this);
        adapter.setItems(profiles);
        // RecyclerView only allows stable ids to be set before the adapter has observers, so this
        // must come before setAdapter.
        adapter.setHasStableIds(true);
        profileRecycler.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ctx);
        profileRecycler.setLayoutManager(layoutManager);

        setupDivider();
    }

    /**
     * Adds a divider between the rows of this Activity
     */
    private void setupDivider() {
        Context ctx = getApplicationContext();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration( ctx, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(ctx, R.drawable.line_divider));
        profileRecycler.addItemDecoration(dividerItemDecoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, "onResume");
        Context ctx = getApplicationContext();
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.PROFILE_VIEWED, ctx);
        // The editable instance is refreshed before it is read, so the screen shows current data.
        CircleProfile.refreshEditableInstance(ctx);
        CircleProfile profile = CircleProfile.getEditableInstance(ctx);

        refreshAdapter();

        // This runs before the deletion check, so a deleted profile still gets one avatar and
        // pause refresh before the screen closes.
        updateInitialView(profile);

        boolean profileIsDeleted = profile.isDeleted();
        // Returning early skips setting the name and the second analytics event.
        if (profileIsDeleted) {
            finish();
            return;
        }
        nameView.setText(profile.getName());

        View rootView = findViewById(android.R.id.content);
        // The root is redrawn and laid out again so views changed above are measured and drawn
        // anew.
        rootView.postInvalidate();
        rootView.requestLayout();

        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.RESUME_ACTIVITY_PROFILE, ctx);
    }


}
