/*
 * Edits a profile's per-category time limits, with a separate weekday list and weekend list chosen
 * by two tabs. On resume it loads the category response from cache or the network, merges it with
 * the limits already stored in the editable profile, and hands the list for the selected tab to
 * the adapter. Toggling the switch, starting from the empty state or changing weekend days marks
 * the screen dirty. Saving writes both lists back into the editable profile and starts a profile
 * sync, unless some rewards would be affected, in which case a confirmation screen runs first and
 * its result decides between saving (dropping those rewards) and undoing. Leaving while dirty asks
 * for confirmation, and cancelling restores the enabled flag and list captured in onCreate.
 */
package com.telleria.circlehome.ui.timelimits;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AppEventLogger;
import app.timelimits.TimeLimitsAdapter;
import app.ui.bottomsheet.Task;
import app.ui.bottomsheet.ViewUtils;
import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.logic.SyncManager;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.reward.TimeLimitRewardInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.net.JsonCallback;
import profile.sync.ProfileSyncActivity;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.ConfirmRewardsAffectedActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.android.material.tabs.TabLayout;

import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Time Limits Activity Screen
 */
public class TimeLimitsActivity extends ProfileSyncActivity {
    // Debug
    private static final String TAG = TimeLimitsActivity.class.getName();

    // Connectivity
    protected JSONObject categoriesResponse;
    
    // List filter
    /**
     * Separate category lists for weekdays and weekend. The selected tab
     * decides which one is handed to the adapter.
     */
    protected ArrayList<CategoryInfo> weekdayCategories;
    /**
     * Built from the same category response as the weekday list, but seeded only with profile
     * entries tagged "weekend".
     */
    protected ArrayList<CategoryInfo> weekendCategories;
    /**
     * List reference read from the editable profile in onCreate, written back with savedEnabled by
     * restoreSavedTimeLimits when changes are cancelled or undone.
     */
    private List<TimeLimitInfo> savedTimeLimits;

    /**
     * List currently handed to the adapter, depending on the selected tab.
     */
    protected ArrayList<CategoryInfo> displayedCategories;
    /**
     * Maps a category's time-limit id to its NP index, taken only from profile entries tagged
     * "weekdays"; it is rebuilt whenever the weekday list is rebuilt and seeds
     * buildTimeLimitItems.
     */
    protected HashMap<String, Integer> weekdayTimeLimitMap;
    /**
     * Same mapping for entries tagged "weekend", rebuilt together with the weekend list.
     */
    protected HashMap<String, Integer> weekendTimeLimitMap;

    // UI
    private TabLayout daysTabLayout;
    private TextView setWeekendDaysText;
    private LinearLayout daysSwitchContainer;
    protected FrameLayout listContainer;
    protected RecyclerView recyclerView;
    protected TimeLimitsAdapter adapter;
    private SwitchCompat enableSwitch;
    private CompoundButton.OnCheckedChangeListener enableSwitchListener;
    private ConstraintLayout rootLayout;
    private ImageView iconView;
    private ConstraintLayout switchContainer;
    private Button saveButton;
    private View emptyView;
    private Button emptyStartButton;
    public View.OnClickListener addClickListener;

    /**
     * When true, the next parseCategoriesResponse rebuilds both lists from the profile instead of
     * keeping the edited items; it is set after the weekend-days screen returns OK and cleared at
     * the end of every successful parse.
     */
    protected boolean reloadCategories;
    /**
     * Set in onResume to "weekend" only when weekend limits exist and today is a weekend day, else
     * "weekdays"; the save paths check rewards only in the list that matches it.
     */
    private String currentDaysType;

    /**
     * Working switch state, kept in step by setSwitchState; it decides which save and empty-state
     * branch runs.
     */
    private boolean timeLimitsEnabled;
    /**
     * Enabled flag read from the profile in onCreate, restored together with savedTimeLimits.
     */
    private boolean savedEnabled;
    /**
     * True while there are unsaved edits; it gates the back-press confirmation, the save button
     * and whether a sync starts after saving.
     */
    private boolean timeLimitsDirty;
    /**
     * Number of rewards that the pending save would affect; it is passed to the confirmation
     * screen as an extra.
     */
    private int rewardsAffectedCount;
    private int secondaryColor;
    /**
     * Set just before the rewards confirmation is opened from the back-press flow so the next
     * onResume returns early and keeps the edited lists and switch state.
     */
    private boolean cancelResumeToggle;
    protected FragmentContainerView fragmentContainer;
    private String[] tipTexts;
    private String[] tipUrls;
    private String[] tipIds;
    /**
     * 0 shows the weekday list and any other value shows the weekend list; it is updated by
     * selectTab and by the tab listener.
     */
    private int selectedTabPosition;

    /**
     * Adds list dividers, but leaves the item offsets empty for the first row and the last two
     * rows so no divider space is reserved for them.
     */
    private void addRecyclerDivider() {
        Context context = getApplicationContext();
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {
                    @Override
                    public void getItemOffsets(Rect outRect, View
                            view, RecyclerView parent, RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        RecyclerView.Adapter adapter1 = parent.getAdapter();
                        // With 10 items, positions 0, 8 and 9 get an empty rect and positions 1 to
                        // 7 get the default divider offset.
                        if (position >= adapter1.getItemCount() - 2 || position == 0) {
                            outRect.setEmpty();
                        } else {
                            super.getItemOffsets(outRect, view, parent, state);
                        }
                    }
                };
        // The drawable set here is used instead of the decoration's default divider.
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);
    }

    // UI Observers
    private View.OnClickListener setWeekendClickListener = this::onWeekendDaysClicked;

    /**
     * Writes the current edits of both lists into the editable profile before the weekend-days
     * screen opens, so they are still there when the lists are rebuilt afterwards. Unlike the save
     * paths, it keeps only items whose NP index is positive.
     */
    private void addUnsavedTimeLimits() {
        AppLog.logDebug(TAG, "addUnSavedTimeLimits");
        CircleProfile editableProfile = CircleProfile.getEditableInstance
                (getApplicationContext());
        java.util.ArrayList<TimeLimitInfo> timeLimits = new ArrayList<>();
        int mwkdCount = (weekdayCategories == null) ? 0 : weekdayCategories.size();

        for (int i = 0; i < mwkdCount; i++) {
            CategoryInfo catInfo = weekdayCategories.get(i);
            String catId = catInfo.getTimeLimitId();
            // Rows without a time-limit id are skipped, and every row that has one is assumed to
            // be a TimeLimitInfo for the cast below.
            if (catId == null) {
                continue;
            }

            TimeLimitInfo timeInfo = (TimeLimitInfo) catInfo;
            int index = timeInfo.getTimeLimitNPIdx();
            int minutes = timeInfo.getTimeLimitMinutesInt();
            // The day tag is written on every item that has an id, including items the next check
            // leaves out.
            timeInfo.setTimeLimitDaysStr("weekdays");
            // An index of 0 or below is dropped, so a category set back to index 0 disappears from
            // the profile list rather than being stored with index 0.
            if (timeInfo.getTimeLimitNPIdx() > 0) {
                AppLog.logDebug(TAG, "wkdy addUnSavedTimeLimits " + catId + ", " + index + ", " +
                        minutes);
                timeLimits.add(timeInfo);
            }
        }

        // Weekend pass: the same rules as the weekday loop, with items tagged "weekend".
        int mwknCount = (weekendCategories == null) ? 0 : weekendCategories.size();

        for (int i = 0; i < mwknCount; i++) {
            CategoryInfo catInfo = weekendCategories.get(i);
            String catId = catInfo.getTimeLimitId();
            if (catId == null) {
                continue;
            }

            TimeLimitInfo timeInfo = (TimeLimitInfo) catInfo;
            int index = timeInfo.getTimeLimitNPIdx();
            int minutes = timeInfo.getTimeLimitMinutesInt();
            timeInfo.setTimeLimitDaysStr("weekend");
            if (timeInfo.getTimeLimitNPIdx() > 0) {
                AppLog.logDebug(TAG, "wknd addUnSavedTimeLimits " + catId + ", " + index + ", " +
                        minutes);
                timeLimits.add(timeInfo);
            }
        }
        // Replaces the profile's whole list, so weekday entries come first and then weekend
        // entries.
        editableProfile.setTimeLimitsList(timeLimits);
    }

    /**
     * Disabled state after time limits were used before: the list is hidden and the empty view is
     * shown without its start button. Save stays visible so that turning the switch off can still
     * be saved.
     */
    private void handleDisabled() {
        AppLog.logDebug(TAG, "handleDisabled");

        hideListViews();
        addEmptyView(false);
        saveButton.setVisibility(View.VISIBLE);
        setSwitchContainerVisible(true);
    }

    /**
     * Enabled state: the empty view is swapped out for the list, and the tabs or the add-weekend
     * icon are set according to whether weekend limits exist.
     */
    private void handleEnabled() {
        AppLog.logDebug(TAG, "handleEnabled");

        removeEmptyView();
        setSwitchContainerVisible(true);
        showList();
        updateEditWeekendDaysUi();
    }

    /**
     * First-visit state: the switch row is hidden and the empty view is shown with its start
     * button, which is the only way to turn the feature on from here.
     */
    private void handleFirstVisit() {
        AppLog.logDebug(TAG, "handleFirstVisit");

        setSwitchContainerVisible(false);
        hideListViews();
        addEmptyView(true);
    }

    /**
     * Called after a switch change; unlike updateUi it never picks the first-visit state.
     */
    private void applyEnabledState() {
        if (timeLimitsEnabled) {
            handleEnabled();
        } else {
            handleDisabled();
        }
    }

    /**
     * Reads the editable profile on each call, so the answer follows whatever the profile holds at
     * that moment, including edits written by addUnsavedTimeLimits.
     */
    private boolean hasWeekendLimits() {
        CircleProfile editableProfile = CircleProfile.getEditableInstance(getApplicationContext()
        );
        return editableProfile.hasWeekendTimeLimits();
    }

    /**
     * The tabs and the edit text become INVISIBLE and keep their layout space, while the icon, the
     * days row and the list become GONE and free it.
     */
    private void hideListViews() {
        actionIconView.setVisibility(View.GONE);
        daysTabLayout.setVisibility(View.INVISIBLE);
        daysSwitchContainer.setVisibility(View.GONE);
        setWeekendDaysText.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private boolean isTimeLimitsDirty() {
        return timeLimitsDirty;
    }

    /**
     * performClick toggles the switch, so its listener runs and sets the enabled state, the dirty
     * flag and the profile flag. This assumes the switch was off. Marking the profile as started
     * makes later visits with the feature disabled show handleDisabled instead of the first-visit
     * view.
     */
    private void onStartClicked(View v) {
        enableSwitch.performClick();
        markStartedTimeLimits();
        handleEnabled();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onHelpClicked(View view) {
        UiHelper.showHelpWithVideo(this, R.string.timelimits_help_title,
                R.string.timelimits_help_description, "https://vimeo.com/356031291/c187cd83cd");
    }

    /**
     * Current edits are saved into the profile first. The result comes back under request code 48
     * in onActivityResult.
     */
    private void onWeekendDaysClicked(View v) {
        AppLog.logDebug(TAG, "onClick v=" + v);
        addUnsavedTimeLimits();

        Intent intent = new Intent();
        intent.setClass(this, SetWeekendDaysActivity.class);
        startActivityForResult(intent, 48);
    }

    /**
     * profile is the instance captured in onCreate. The enabled flag is written into it right
     * away, so an unsaved toggle already changes the profile until restoreSavedTimeLimits or a
     * save replaces it.
     */
    private void onEnableSwitchChanged(CircleProfile profile, CompoundButton buttonView, boolean
            isChecked) {
        AppLog.logDebug(TAG, "mEnableSwitchListener onCheckedChanged isChecked=" + isChecked);

        // setSwitchState updates timeLimitsEnabled before applyEnabledState reads it.
        setSwitchState(isChecked);
        setTimeLimitDirty(true);
        applyEnabledState();
        profile.setTimeLimitsEnabled(isChecked);
    }

    private void onSaveClicked(View view) {
        saveChanges();
    }

    /**
     * A full rebind, so the adapter always shows the list that matches the current tab.
     */
    private void refreshAdapter() {
        adapter.setData(displayedCategories);
        adapter.notifyDataSetChanged();
    }

    /**
     * Merges the category response with the profile's limits into the two lists. An existing list
     * is kept unless reloadCategories is set, so switching tabs or resuming does not throw away
     * edits made in the adapter. A response that is not a success leaves the lists, the stored
     * response and the adapter unchanged.
     */
    @SuppressLint("UseSparseArrays")
    private void parseCategoriesResponse(JSONObject resp) {
        AppLog.logDebug(TAG, "parseCategoriesResponse");
        if (!CircleResponseParser2.isSuccessResponse(resp)) {
            return;
        }

        // Stored so that tab changes and undoChanges can parse the same response again without a
        // fetch.
        categoriesResponse = resp;
        CircleProfile profile = CircleProfile.getEditableInstance(getApplicationContext());
        List<TimeLimitInfo> userTimeLimits = profile.getTimeLimitsList();
        if (weekdayCategories == null || reloadCategories) {
            AppLog.logDebug(TAG, "parseCategoriesResponse makeCategoryTimeLimitsList weekday");
            weekdayTimeLimitMap = new HashMap<>();
            if (userTimeLimits != null) {
                for (TimeLimitInfo tlInfo : userTimeLimits) {
                    // Only read the time limits assigned for weekdays, as some might have weekend values.
                    if (tlInfo != null && "weekdays".equalsIgnoreCase(tlInfo.getTimeLimitDaysStr())) {
                        // If two weekday entries share an id, the later one in the profile list
                        // wins, because put overwrites the earlier one.
                        weekdayTimeLimitMap.put(tlInfo.getTimeLimitId(), tlInfo.getTimeLimitNPIdx());
                    }
                }
            }
            weekdayCategories = CircleResponseParser2.buildTimeLimitItems(this, categoriesResponse, weekdayTimeLimitMap);
        }

        if (weekendCategories == null || reloadCategories) {
            AppLog.logDebug(TAG, "parseCategoriesResponse makeCategoryTimeLimitsList weekend");
            weekendTimeLimitMap = new HashMap<>();
            if (userTimeLimits != null) {
                AppLog.logDebug(TAG, "parseCategoriesResponse makeWeekendList userTimeLimits size()=" + userTimeLimits.size());
                for (TimeLimitInfo tlInfo : userTimeLimits) {
                    // Only read the time limits assigned for weekend
                    if (tlInfo != null && "weekend".equalsIgnoreCase(tlInfo.getTimeLimitDaysStr())) {
                        weekendTimeLimitMap.put(tlInfo.getTimeLimitId(), tlInfo.getTimeLimitNPIdx());
                    }
                }
            }
            // The weekend list is built from the same response as the weekday list, but each
            // carries its own limits.
            weekendCategories = CircleResponseParser2.buildTimeLimitItems(this, categoriesResponse, weekendTimeLimitMap);
        } else {
            AppLog.logDebug(TAG, "parseCategoriesResponse did not update weekend list ");
        }

        AppLog.logDebug(TAG, "parseCategoriesResponse selected tab position=" + selectedTabPosition);
        // For example, with tab 1 selected the adapter gets the weekend list even if only the
        // weekday list was rebuilt in this call.
        if (selectedTabPosition == 0) {
            displayedCategories = weekdayCategories;
        } else {
            displayedCategories = weekendCategories;
        }

        // UI
        AppLog.logDebug(TAG, "parseCategoriesResponse mTimeLimitList.size " + displayedCategories.size());
        // Cleared so that the next tab switch keeps the items it has just built.
        reloadCategories = false;
        // Posted through runOnUiThread so the adapter is updated on the UI thread whichever thread
        // delivered the response.
        runOnUiThread(() -> refreshAdapter());
    }

    private void fetchCategories() {
        // Used only when no cached response exists. On error the failure is only logged, and the
        // lists stay as they were.
        CircleMediator.createApi(getApplicationContext()).queryCategories().enqueue(new JsonCallback() {
            @Override
            public void onJsonResponse(JSONObject resp) {
                parseCategoriesResponse(resp);
            }

            @Override
            public void onError(Exception ex) {
                AppLog.logDebugWithThrowable(TAG, "query categories response exception: ", ex);
            }
        });
    }

    /**
     * Puts back the enabled flag and the list reference taken in onCreate, undoing whatever the
     * switch listener and addUnsavedTimeLimits wrote meanwhile.
     */
    private void restoreSavedTimeLimits() {
        CircleProfile performer = CircleProfile.getEditableInstance(getApplicationContext());
        performer.setTimeLimitsEnabled(savedEnabled);
        performer.setTimeLimitsList(savedTimeLimits);
    }
    // End UI observers

    // Operations
    private void saveChanges() {
        // Collects every item with an id from both lists, index 0 included, and counts the rewards
        // the save would affect. If that count is positive, nothing is written and the
        // confirmation screen opens (request 43). Otherwise the profile is updated at once. For
        // example, with limits enabled on a weekday, two weekday categories that have rewards and
        // one of them at -1 minutes, the count is 1 and the confirmation is shown.
        CircleProfile editableProfile = CircleProfile.getEditableInstance(getApplicationContext()
        );
        java.util.ArrayList<TimeLimitInfo> savedList = new ArrayList<>();

        rewardsAffectedCount = 0;
        int mwkdCount = (weekdayCategories == null) ? 0 : weekdayCategories.size();


        // The weekend string is only logged here.
        String weekendDays = editableProfile.getWeekendString();
        AppLog.logDebug(TAG, "saveChanges weekendDaysStr" + weekendDays);

        for (int i = 0; i < mwkdCount; i++) {
            CategoryInfo catInfo = weekdayCategories.get(i);
            String catId = catInfo.getTimeLimitId();
            if (catId == null) {
                continue;
            }

            TimeLimitInfo timeInfo = (TimeLimitInfo) catInfo;
            timeInfo.setTimeLimitDaysStr("weekdays");
            savedList.add(timeInfo);
            AppLog.logDebug(TAG, "saveChanges wkdy added " + timeInfo);

            // Only today's list is checked: a category counts when it has an entry in the rewards
            // map and its minutes are -1.
            if (timeLimitsEnabled && "weekdays".equalsIgnoreCase(currentDaysType)) {
                if (editableProfile.getTimeLimitRewardsMap().get(timeInfo.getTimeLimitId()) !=
                        null) {
                    if (timeInfo.getTimeLimitMinutesInt() == -1) {
                        AppLog.logDebug(TAG, "Reward affected for :" + catId);
                        rewardsAffectedCount += 1;
                    }
                }
            }
        }

        int mwknCount = (weekendCategories == null) ? 0 : weekendCategories.size();
        for (int i = 0; i < mwknCount; i++) {
            CategoryInfo catInfo = weekendCategories.get(i);
            String catId = catInfo.getTimeLimitId();
            if (catId == null) {
                continue;
            }

            TimeLimitInfo timeInfo = (TimeLimitInfo) catInfo;
            timeInfo.setTimeLimitDaysStr("weekend");
            savedList.add(timeInfo);
            AppLog.logDebug(TAG, "saveChanges wknd added " + timeInfo);

            //Check for weekend rewards affected (if rewards is set on the category - weekend tab)
            if (timeLimitsEnabled && "weekend".equalsIgnoreCase(currentDaysType)) {
                if (editableProfile.getTimeLimitRewardsMap().get(timeInfo.getTimeLimitId()) !=
                        null) {
                    if (timeInfo.getTimeLimitMinutesInt() == -1) {
                        AppLog.logDebug(TAG, "Reward affected for :" + catId);
                        rewardsAffectedCount += 1;
                    }
                }
            }

        }

        // With limits off, neither loop counts anything, so every entry in the rewards map is
        // counted instead.
        if (timeLimitsEnabled == false) {
            rewardsAffectedCount = editableProfile.getTimeLimitRewardsMap().size();
        }

        AppLog.logDebug(TAG, "Added time limits list size=" + savedList.size());
        AppLog.logDebug(TAG, "Rewards affected count :" + rewardsAffectedCount);

        if (rewardsAffectedCount > 0) {
            showRewardsAffectedConfirm();
        } else {
            editableProfile.setTimeLimitsList(savedList);
            editableProfile.setTimeLimitsEnabled(timeLimitsEnabled);
            setResult(RESULT_OK);
            // The profile is written even when nothing is dirty, but a sync starts only for dirty
            // edits, and the flag is cleared before the sync begins.
            if (isTimeLimitsDirty()) {
                setTimeLimitDirty(false);
                startProfileSync();
            }
        }
    }

    /**
     * Makes the same pass as saveChanges, but removes each affected reward entry instead of
     * counting it, then always writes the list and the enabled flag, sets RESULT_OK and syncs if
     * dirty. It runs once the rewards confirmation returns OK, or from the back-press flow when no
     * rewards were affected.
     */
    private void saveChangesAndRemoveAffectedRewards() {
        AppLog.logDebug(TAG, "saveChangesAndRemoveAnyAffectedRewards");
        CircleProfile editableProfile = CircleProfile.getEditableInstance(getApplicationContext()
        );
        java.util.ArrayList<TimeLimitInfo> savedList = new ArrayList<>();
        int mwkdCount = (weekdayCategories == null) ? 0 : weekdayCategories.size();

        AppLog.logDebug(TAG, "saveChanges weekendDaysStr" + editableProfile.getWeekendString());

        for (int i = 0; i < mwkdCount; i++) {
            CategoryInfo catInfo = weekdayCategories.get(i);
            String catId = catInfo.getTimeLimitId();
            if (catId == null) {
                continue;
            }

            TimeLimitInfo timeInfo = (TimeLimitInfo) catInfo;
            timeInfo.setTimeLimitDaysStr("weekdays");
            savedList.add(timeInfo);
            AppLog.logDebug(TAG, "saveChanges wkdy added " + timeInfo);

            if (timeLimitsEnabled && "weekdays".equalsIgnoreCase(currentDaysType)) {
                if (editableProfile.getTimeLimitRewardsMap().get(timeInfo.getTimeLimitId()) !=
                        null) {
                    if (timeInfo.getTimeLimitMinutesInt() == -1) {
                        AppLog.logDebug(TAG, "Reward affected for :" + catId);
                        // The entry is removed from the rewards map while the loop walks the
                        // category list, not the map.
                        editableProfile.getTimeLimitRewardsMap().remove(timeInfo.getTimeLimitId());
                    }
                }
            }
        }

        int mwknCount = (weekendCategories == null) ? 0 : weekendCategories.size();
        for (int i = 0; i < mwknCount; i++) {
            CategoryInfo catInfo = weekendCategories.get(i);
            String catId = catInfo.getTimeLimitId();
            if (catId == null) {
                continue;
            }

            TimeLimitInfo timeInfo = (TimeLimitInfo) catInfo;
            timeInfo.setTimeLimitDaysStr("weekend");
            savedList.add(timeInfo);
            AppLog.logDebug(TAG, "saveChanges wknd added " + timeInfo);

            if (timeLimitsEnabled && "weekend".equalsIgnoreCase(currentDaysType)) {
                if (editableProfile.getTimeLimitRewardsMap().get(timeInfo.getTimeLimitId()) !=
                        null) {
                    if (timeInfo.getTimeLimitMinutesInt() == -1) {
                        AppLog.logDebug(TAG, "Reward affected for :" + catId);
                        editableProfile.getTimeLimitRewardsMap().remove(timeInfo.getTimeLimitId());
                    }
                }
            }
        }

        if (timeLimitsEnabled == false) {
            // With limits off, every reward entry is dropped, which matches the count saveChanges
            // reports in that case.
            editableProfile.getTimeLimitRewardsMap().clear();
        }
        AppLog.logDebug(TAG, "Added time limits list size=" + savedList.size());
        editableProfile.setTimeLimitsList(savedList);
        editableProfile.setTimeLimitsEnabled(timeLimitsEnabled);
        setResult(RESULT_OK);
        if (isTimeLimitsDirty()) {
            setTimeLimitDirty(false);
            startProfileSync();
        }
    }
    // End operations

    // UI adjustments
    private void selectTab(int idx) {
        // An index with no tab does nothing. Selecting a different tab fires onTabSelected, which
        // stores the position and parses the response again; selecting the tab that is already
        // selected goes through onTabReselected, which does the same work.
        AppLog.logDebug(TAG, "selectTab idx: " + idx);
        TabLayout.Tab tab = daysTabLayout.getTabAt(idx);
        if (tab != null) {
            tab.select();
            selectedTabPosition = idx;
        }
    }

    private void setEmptyConstraints(boolean b) {
        // Height 0 with top and bottom constraints makes the container span the space between the
        // days row and its bottom anchor.
        ConstraintLayout.LayoutParams lp =
                new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        lp.topToBottom = daysSwitchContainer.getId();

        AppLog.logDebug(TAG, "setEmptyConstraints: isEmpty: " + b);
        // In empty mode the container ends above the save button so the button stays visible below
        // the empty view; otherwise it runs to the bottom of the root.
        if (b) {
            lp.bottomToTop = saveButton.getId();
        } else {
            lp.bottomToBottom = rootLayout.getId();
        }
        listContainer.setLayoutParams(lp);
        listContainer.requestLayout();
    }

    private void setSaveEnabled(boolean isEnabled) {
        saveButton.setEnabled(isEnabled);
    }

    /**
     * This persisted flag is what updateUi reads as startedTimeLimits.
     */
    private void markStartedTimeLimits() {
        CircleProfile editableProfile =
                CircleProfile.getEditableInstance(getApplicationContext());
        editableProfile.setStartedTimeLimits(true);
    }
    // End UI adjustments

    private void initRecyclerView() {
        // The list is created in code and placed in listContainer, so listContainer must already
        // be looked up; it gets a fixed id for use by other code.
        final Context context = getApplicationContext();
        recyclerView = new RecyclerView(context);
        recyclerView.setId(R.id.timeLimitRecyclerView);
        adapter = new TimeLimitsAdapter();
        adapter.setActivity(this);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,
                false));
        listContainer.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addRecyclerDivider();
        // Fade the vertical edges of the RecyclerView
        recyclerView.setVerticalFadingEdgeEnabled(true);
        // The fade length comes from a dimension resource and applies to the top and bottom edges.
        int fadingEdgeLength = getResources().getDimensionPixelOffset(R.dimen.view_fade_h);
        recyclerView.setFadingEdgeLength(fadingEdgeLength);
    }

    private void showList() {
        saveButton.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        // When there are no edits, save is shown but stays disabled, because
        // setTimeLimitDirty(false) disabled it.
        if (timeLimitsDirty) {
            setSaveEnabled(true);
        }

        updateListVisibility();
    }

    /**
     * The count and the secondary color travel as extras, and the answer arrives under request
     * code 43.
     */
    private void showRewardsAffectedConfirm() {
        Intent intent = new Intent();
        intent.setClass(this, ConfirmRewardsAffectedActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_REWARDSAFFECTEDCOUNT",
                rewardsAffectedCount);
        intent.putExtra("com.telleria.circlehome.EXTRA_COLOR", secondaryColor);
        startActivityForResult(intent, 43);
    }

    private void setSwitchContainerVisible(boolean isVisible) {
        switchContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs when the rewards confirmation is declined. The lists are nulled so that the parse below
     * rebuilds them from the restored profile list, and the switch and the screen state are set
     * from the restored enabled flag before that.
     */
    private void undoChanges() {
        AppLog.logDebug(TAG, "undoChanges");
        weekdayCategories = null;
        weekendCategories = null;

        restoreSavedTimeLimits();

        CircleProfile profile = CircleProfile.getEditableInstance(this);
        setSwitchState(profile.getTimeLimitsEnabled());
        updateUi(profile);
        parseCategoriesResponse(categoriesResponse);
    }

    /**
     * Does nothing when there are no weekend limits. Otherwise the edit-weekend-days text is shown
     * and clickable only on the weekend tab, and the tab layout's own selected position is read
     * here rather than selectedTabPosition.
     */
    private void updateEditWeekendDaysUi() {
        AppLog.logDebug(TAG, "updateEditWeekendDaysUI mCurrentTabValue: " + selectedTabPosition);

        if (!hasWeekendLimits()) {
            return;
        }

        if (daysTabLayout.getSelectedTabPosition() == 0) {
            setWeekendDaysText.setVisibility(View.GONE);
            setWeekendDaysText.setOnClickListener(null);
        } else {
            AccessibilityHelper.setDescription(setWeekendDaysText, getString(R.string
                    .access_editweekend));
            setWeekendDaysText.setVisibility(View.VISIBLE);
            setWeekendDaysText.setOnClickListener(setWeekendClickListener);
        }
    }

    /**
     * Chooses one of three states. Enabled shows the list. Disabled after the feature was started,
     * or with limits already set, shows the disabled view. Disabled with neither shows the first
     * visit; for example, a new profile with the switch off and no limits gets the start button.
     */
    private void updateUi(CircleProfile profile) {
        boolean timeLimitsEnabled = this.timeLimitsEnabled;
        boolean timeLimitsSet = profile.hasTimeLimitsSet();
        boolean startedTimeLimits = profile.startedTimeLimits();

        String debug = String.format(Locale.ENGLISH, "updateUI timeLimitsEnabled=%b, " +
                        "startedTimeLimits=%b, timeLimitsSet=%b", timeLimitsEnabled,
                startedTimeLimits,
                timeLimitsSet);
        AppLog.logDebug(TAG, debug);

        if (timeLimitsEnabled) {
            handleEnabled();
        } else {
            if (startedTimeLimits || timeLimitsSet) {
                handleDisabled();
            } else {
                handleFirstVisit();
            }
        }
    }

    /**
     * Without weekend limits, the days row is hidden and the toolbar action icon opens the
     * weekend-days screen to add them. With weekend limits, the tabs appear, the icon is hidden
     * and the edit text on the weekend tab takes over that role.
     */
    private void updateListVisibility() {
        boolean hasWeekendTimeLimits = hasWeekendLimits();
        AppLog.logDebug(TAG, "showList hasWeekendTimeLimits " + hasWeekendTimeLimits);

        if (!hasWeekendTimeLimits) {
            daysSwitchContainer.setVisibility(View.GONE);
            daysTabLayout.setVisibility(View.GONE);
            setWeekendDaysText.setVisibility(View.GONE);
            actionIconView.setVisibility(View.VISIBLE);
            actionIconView.setOnClickListener(setWeekendClickListener);
            AccessibilityHelper.setDescription(actionIconView, getString(R.string
                    .access_addweekend));
        } else {
            daysSwitchContainer.setVisibility(View.VISIBLE);
            daysTabLayout.setVisibility(View.VISIBLE);
            updateEditWeekendDaysUi();
            actionIconView.setVisibility(View.GONE);
            actionIconView.setOnClickListener(null);
        }
    }

    /**
     * The empty view is built once and reused. Its tag records the container it was added to, so
     * removeEmptyView can detach it. The argument only decides whether the start button is
     * visible, and true is passed only for the first visit.
     */
    protected void addEmptyView(boolean animate) {
        AppLog.logDebug(TAG, "addEmptyView");

        final Context context = getApplicationContext();
        if (emptyView == null) {
            String subText = UiHelper.replaceResourceText(context, R.string.timelimitsempty_msg,
                    R.string.textreplace_name, CircleProfile.getEditableInstance(context).getName());
            emptyView = UiHelper.getFeatureEmptyView(this, R.drawable.image_timelimits_empty,
                    getString(R.string.set_time_limits), subText, true, false);
            if (emptyView != null) {
                emptyStartButton = emptyView.findViewById(R.id.btnEmptyStart);
                emptyStartButton.setOnClickListener(addClickListener);
            }
        }

        // If the empty view could not be built, no button was found and nothing is added.
        if (emptyStartButton == null) {
            AppLog.logWarning(TAG, "mBtnGetStarted null");
            return;
        }

        // Disable transitions while the views are swapped
        listContainer.setLayoutTransition(null);

        // Remove any empty view that is already shown.
        removeEmptyView();

        // Remove save button if there are no changes to save.
        if (!timeLimitsDirty) {
            // With no edits there is nothing to save, so the button is hidden; with edits, the
            // container is constrained to end above it.
            saveButton.setVisibility(View.GONE);
        } else {
            setEmptyConstraints(true);
        }

        Constraints.LayoutParams params = new Constraints.LayoutParams(Constraints.LayoutParams
                .MATCH_PARENT, Constraints.LayoutParams.MATCH_PARENT);

        // The get started button turns time limits on.
        emptyStartButton.setOnClickListener(addClickListener);

        // The get started button is only shown on the first visit.
        emptyStartButton.setVisibility(animate ? View.VISIBLE : View.GONE);

        listContainer.addView(emptyView, params);
        emptyView.setTag(listContainer);

        // Re-enable the transitions
        listContainer.setLayoutTransition(new LayoutTransition());
    }

    /**
     * Assigned to addClickListener in onCreate and attached to the empty view's start button.
     */
    public View.OnClickListener createStartClickListener() {
        return this::onStartClicked;
    }

    /**
     * Returns early if the empty view was never built. Otherwise it restores the full-height
     * constraints, shows save, and removes the view from the container and from the parent kept in
     * its tag.
     */
    protected void removeEmptyView() {
        AppLog.logDebug(TAG, "removeEmptyView");
        if (emptyView == null) {
            AppLog.logWarning(TAG, "Tried to remove null empty layout");
            return;
        }

        if (listContainer != null) {
            AppLog.logDebug(TAG, "Removing empty view from list container");
            setEmptyConstraints(false);
            listContainer.removeView(emptyView);
            saveButton.setVisibility(View.VISIBLE);

            ViewGroup parent = (ViewGroup) emptyView.getTag();
            if (parent != null) {
                AppLog.logDebug(TAG, "Removing empty view from parent");
                parent.removeView(emptyView);
            }
        } else {
            AppLog.logWarning(TAG, "No valid view available to remove empty view");
        }
    }

    /**
     * CompoundButton calls its listener only when the checked state actually changes, so onResume
     * detaches the listener around this call to keep a restore from marking the screen dirty. The
     * icon is set to the same drawable in either state.
     */
    protected void setSwitchState(boolean isChecked) {
        AppLog.logDebug(TAG, "setSwitchState=" + isChecked + ", mEnableSwitchState=" + this
                .timeLimitsEnabled);
        enableSwitch.setChecked(isChecked);
        timeLimitsEnabled = isChecked;

        int icon = R.drawable.ic_timelimits;
        iconView.setImageResource(icon);
        enableSwitch.invalidate();
    }

    /**
     * Clearing the flag only disables save and does not hide it. Setting it also shows the button
     * and refreshes its accessibility text.
     */
    public void setTimeLimitDirty(boolean isDirty) {
        AppLog.logDebug(TAG, "setTimeLimitDirty: " + isDirty);
        if (isDirty) {
            AccessibilityHelper.setDescription(saveButton, getString(R.string.access_savechanges));
            saveButton.setContentDescription(getString(R.string.save));
            saveButton.setVisibility(View.VISIBLE);
        }
        setSaveEnabled(isDirty);
        timeLimitsDirty = isDirty;
    }

    // Override methods
    @Override
    protected void initViews() {
        // The toolbar action icon set here is the add-weekend icon that updateListVisibility shows
        // and hides. Back goes through onBackPressed, so the unsaved-changes check applies to it
        // too.
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig()
                .setTitleRes(R.string.timelimits)
                .setActionIcon(R.drawable.ic_addweekend));

        backButton.setOnClickListener(this::onBackClicked);
        extraIconView.setVisibility(View.VISIBLE);
        extraIconView.setOnClickListener(this::onHelpClicked);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_timelimits;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 28:
                if (resultCode != RESULT_OK) {
                    // A missing intent or a missing extra counts as a cancel. Cancelling restores
                    // the snapshot and clears the dirty flag, so the onBackPressed call below
                    // leaves the screen instead of prompting again. A non-OK result whose extra is
                    // false keeps the user here.
                    boolean isCancelClicked = data == null || data.getBooleanExtra(
                            "com.telleria.circlehome.EXTRA_CANCELCLICKED", true);
                    if (isCancelClicked) {
                        restoreSavedTimeLimits();
                        setTimeLimitDirty(false);
                        onBackPressed();
                    }
                } else {
                    // Choosing to save counts affected rewards on the displayed list. If there are
                    // any, the next onResume is skipped so the edits survive while the
                    // confirmation is open.
                    countAffectedRewards();
                    if (rewardsAffectedCount > 0) {
                        cancelResumeToggle = true;
                        showRewardsAffectedConfirm();
                    } else {
                        saveChangesAndRemoveAffectedRewards();
                        setTimeLimitDirty(false);
                    }
                }
                break;
            case 43:
                if (resultCode != RESULT_OK) {
                    // Declining the confirmation undoes the changes, and accepting it saves while
                    // removing the affected rewards.
                    undoChanges();
                } else {
                    saveChangesAndRemoveAffectedRewards();
                }
                break;
            case 48:
                if (resultCode == RESULT_OK) {
                    // The lists are rebuilt from the profile on the next parse, and switching to
                    // the weekend tab triggers that parse through the tab listener.
                    reloadCategories = true;
                    setTimeLimitDirty(true);
                    selectTab(1);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.logDebug(TAG, "onBackPressed timelimitsdirty:" + isTimeLimitsDirty());
        // With unsaved edits, the confirmation opens under request code 28 using the theme color;
        // otherwise the screen closes normally.
        if (isTimeLimitsDirty()) {
            startConfirmCancelChanges(28, ViewUtils.getThemeColor
                    (this));
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The color is read before super.onCreate and later passed to the rewards confirmation.
        secondaryColor = getResources().getColor(R.color.secondary);
        super.onCreate(savedInstanceState);
        reloadCategories = false;

        // UI
        rootLayout = findViewById(R.id.rootView);
        saveButton = findViewById(R.id.btnSaveLimits);
        iconView = findViewById(R.id.imgTimeLimitsIcon);
        switchContainer = findViewById(R.id.timelimitsswitchcontainer);
        daysTabLayout = findViewById(R.id.tabTimeLimitDaysSwitch);
        daysSwitchContainer = findViewById(R.id.timelimitdaysswitchcontainer);
        setWeekendDaysText = findViewById(R.id.txtSetWeekendDays);
        enableSwitch = findViewById(R.id.switchTimeLimitsSwitch);
        listContainer = findViewById(R.id.timelimitslistcontainer);
        Context context = getApplicationContext();

        CircleProfile profile =
                CircleProfile.getEditableInstance(context);
        // Snapshot taken before any listener can write into the profile; restoreSavedTimeLimits
        // depends on it.
        savedEnabled = profile.getTimeLimitsEnabled();
        savedTimeLimits = profile.getTimeLimitsList();

        // Needs listContainer, which is looked up above.
        initRecyclerView();
        displayedCategories = null;
        timeLimitsEnabled = false;
        setTimeLimitDirty(false);
        rewardsAffectedCount = 0;
        hideListViews();
        // The listener captures this profile instance and writes the enabled flag into it on every
        // change.
        enableSwitchListener = (v, isChecked) -> onEnableSwitchChanged(profile, v, isChecked);
        addClickListener = createStartClickListener();
        enableSwitch.setOnCheckedChangeListener(enableSwitchListener);
        enableSwitch.setContentDescription(getString(R.string.feature_timelimits));

        // Adding the weekday tab first and the weekend tab second makes position 0 weekdays and
        // position 1 weekend, as selectedTabPosition expects.
        daysTabLayout.addTab(daysTabLayout.newTab().setText(getString(R.string.weekdays)));
        daysTabLayout.addTab(daysTabLayout.newTab().setText(getString(R.string.weekend)));

        // Assumes the tab layout's first child is the strip that holds the tab views, in the order
        // they were added.
        ViewGroup hostView = (ViewGroup) daysTabLayout.getChildAt(0);
        View weekdaysTab = hostView.getChildAt(0);
        View weekendTab = hostView.getChildAt(1);

        AccessibilityHelper.setDescription(weekdaysTab, getString(R.string
                .access_editweekdaytimelimits));
        AccessibilityHelper.setDescription(weekendTab, getString(R.string
                .access_editweekendtimelimits));
        daysTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabPosition = tab.getPosition();
                AppLog.logDebug(TAG, "onTabSelected tab:" + tab.getText() + ", pos: " +
                        selectedTabPosition);
                updateEditWeekendDaysUi();
                parseCategoriesResponse(categoriesResponse);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                AppLog.logDebug(TAG, "onTabUnselected tab:" + tab.getText());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                AppLog.logDebug(TAG, "onTabReselected tab:" + tab.getText());
                selectedTabPosition = tab.getPosition();
                updateEditWeekendDaysUi();
                parseCategoriesResponse(categoriesResponse);
            }
        });

        boolean enabled = profile.getTimeLimitsEnabled();
        AppLog.logDebug(TAG, "onCreate profile timelimits enabled " + enabled);
        // The working flag starts from the profile; the switch itself is set to match in onResume.
        timeLimitsEnabled = enabled;
        if (!timeLimitsEnabled) {
            recyclerView.setVisibility(View.GONE);
        }
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.CREATE_ACTIVITY_TIMELIMITS, context);
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(this::onSaveClicked);

        // The weekend tab opens first only when weekend limits exist and today is a weekend day.
        // Selecting it fires the tab listener, which was already registered above.
        int tab = profile.hasWeekendTimeLimits() && profile.isWeekendToday() ? 1 : 0;
        selectTab(tab);

        fragmentContainer = findViewById(R.id.fragment_container_view);
        tipTexts = getResources().getStringArray(R.array.time_limits_tips);
        // The text, link and id arrays are passed side by side to the tip fragment.
        tipUrls = new String[]{
                "https://stories.example/blogs/stories/teach-kids-to-manage-screen-time?app=true",
                "https://stories.example/blogs/stories/what-parents-need-to-know-about-technology-addiction?app=true",
                "https://stories.example/blogs/stories/5-ways-to-set-better-digital-boundaries-for-new-school-year?app=true"
        };
        tipIds = new String[]{"246802", "246804", "246805"};
        UiHelper.showTipFragment(context, "tip_location_timelimits", tipTexts, tipUrls, tipIds,
                fragmentContainer, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, "mCancelResumeSetTimeLimitToggle? " + cancelResumeToggle);
        if (cancelResumeToggle) {
            cancelResumeToggle = false;
            return;
        }

        CircleProfile profile =
                CircleProfile.getEditableInstance(getApplicationContext());
        AppLog.logDebug(TAG, "onResume setSwitchState=" + timeLimitsEnabled);
        // The listener is detached so that restoring the switch does not mark the screen dirty or
        // write the profile.
        enableSwitch.setOnCheckedChangeListener(null);
        setSwitchState(timeLimitsEnabled);
        enableSwitch.setOnCheckedChangeListener(enableSwitchListener);
        updateUi(profile);

        // Without weekend limits the position falls back to the weekday list, which the parse
        // below then shows.
        if (!hasWeekendLimits()) {
            selectedTabPosition = 0;
        }

        if (hasWeekendLimits() && profile.isWeekendToday()) {
            currentDaysType = "weekend";
        } else {
            currentDaysType = "weekdays";
        }

        // A cached response is parsed straight away; without one, the categories are fetched and
        // parsed when the response arrives.
        JSONObject cachedCategoriesResp = CircleUtils.loadCachedCategories(getApplicationContext
                ());
        if (cachedCategoriesResp == null) {
            AppLog.logDebug(TAG, "cachedCategoriesResp null");
            fetchCategories();
        } else {
            AppLog.logDebug(TAG, "cachedCategoriesResp exists");
            parseCategoriesResponse(cachedCategoriesResp);
        }
    }

    /**
     * Only the list shown on the current tab is checked, and a reward counts here when its
     * category has -1 minutes. With time limits off, every reward in the map counts.
     */
    public void countAffectedRewards() {
        // The result goes into rewardsAffectedCount, which onActivityResult reads right after this
        // call to choose between the confirmation and a direct save.
        CircleProfile editableProfile =
                CircleProfile.getEditableInstance(getApplicationContext());
        Map<String, List<TimeLimitRewardInfo>> timeLimitRewardsMap =
                editableProfile.getTimeLimitRewardsMap();
        int categoriesSize = (displayedCategories == null) ? 0 : displayedCategories.size();

        rewardsAffectedCount = 0;
        if (timeLimitsEnabled) {
            for (int i = 0; i < categoriesSize; i++) {
                CategoryInfo catInfo = displayedCategories.get(i);
                String catId = catInfo.getTimeLimitId();
                if (catId == null) {
                    continue;
                }

                TimeLimitInfo timeInfo = (TimeLimitInfo) catInfo;
                String timeLimitId = timeInfo.getTimeLimitId();
                int minutes = timeInfo.getTimeLimitMinutesInt();

                if (timeLimitRewardsMap.get(timeLimitId) != null && minutes == -1) {
                    AppLog.logDebug(TAG, "Reward affected for :" + catId);
                    rewardsAffectedCount += 1;
                }
            }
        } else {
            rewardsAffectedCount = timeLimitRewardsMap.size();
        }

        AppLog.logDebug(TAG, "Rewards affected count :" + rewardsAffectedCount);
    }

    @Override
    protected List<Task<Boolean>> createSyncTasks(Context context) {
        return SyncManager.getReportTasks(context);
    }

    @Override
    protected void finishSync() {
        CircleProfile editableProfile =
                CircleProfile.getEditableInstance(getApplicationContext());
        int totalActiveTimeLimits = editableProfile.getTimeLimitCount();
        if (totalActiveTimeLimits > 0) {
            AppEventLogger.INSTANCE.trackSetTimeLimits(this);
        }
        super.finishSync();
    }
    // End overrides
}
