/*
 * Shows a profile's usage by category for a chosen day, week or month, lets the user step back
 * through past periods, and lets them open a category to see the apps and sites under it. Picking
 * a tab or tapping the horizontal time strip changes currentTimeUnit and currentTimeValue.
 * refreshUsageViews then rebuilds the strip, picks the summary ending and calls queryListData.
 * That starts UsageQueryTask: it fetches the category report and passes it to queryUsageSites,
 * which fetches the site report, and onSiteLogResponse parses, sorts and pushes both into
 * UsageAdapter and the summary text. Touch input is blocked from the start of a query until the
 * task's onPostExecute, and pausing or going back cancels a running task.
 */
package com.telleria.circlehome.usage.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telleria.circlehome.UsageType;
import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.filter.model.FilterSetting;
import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.logic.FragmentSyncTask;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.net.AuthAwareCallback;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.ConfirmActivity;
import com.telleria.circlehome.ui.DomainOptionsActivity;
import com.telleria.circlehome.ui.LoadingBaseActivity;
import com.telleria.circlehome.ui.PlatformIconMap;
import com.telleria.circlehome.ui.PlatformOptionsActivity;
import com.telleria.circlehome.ui.ProfileSyncFragment;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.UsageTourHelper;
import com.google.android.material.tabs.TabLayout;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;
import app.analytics.AppEventLogger;
import usagemodel.TimeValueItem;
import usagemodel.UsageCategory;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Screen state lives in these fields. currentTimeUnit (0 day, 1 week, 2 month, the same as the tab
 * positions) and currentTimeValue (how many units back from now, 0 being the current one) drive
 * every date calculation, the highlighted strip item and the query range.
 */
public class UsageActivity extends ToolbarActivity {
    private static final String TAG = UsageActivity.class.getCanonicalName();
    protected ViewGroup historyContainer;
    protected TextView summaryText;
    protected ScrollView scrollContainer;
    /**
     * Set by onActivityResult, which runs before onResume. Coming back from a started activity
     * therefore skips one automatic re-query, and onResume clears the flag again.
     */
    protected boolean returnedFromActivity;
    /**
     * While false, dispatchTouchEvent swallows every touch. It is cleared when a query starts and
     * set again in UsageQueryTask.onPostExecute.
     */
    protected boolean touchEnabled;
    protected RecyclerView usageRecyclerView;
    protected UsageAdapter usageAdapter;
    protected LinearLayout emptyView;
    /**
     * True only until the first onResume, so the first refresh selects the most recent strip item
     * and later resumes keep the user's selection.
     */
    private boolean queryOnResume;

    //-----------------------------
    protected static class PlatformClickListener implements View.OnClickListener {

        /**
         * Click handler for icon rows. It opens PlatformOptionsActivity for the row's category
         * when the profile's age level allows action on it; otherwise a dialog explains why it
         * can't.
         */
        UsageAdapter.UsageListItem item;
        TextView label;
        LoadingBaseActivity activity;

        PlatformClickListener(UsageAdapter.UsageListItem item, TextView label, LoadingBaseActivity activity) {
            this.item = item;
            this.label = label;
            this.activity = activity;

        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {

            AppLog.logDebug(TAG, "onClick PlatformClickListener");

            // The cached filter setting is looked up by the string form of the category id.
            int categoryId = item.categoryId;
            label.setSelected(true);
            String categoryIdStr = String.valueOf(categoryId);

            // Check age level
            FilterSetting platform = (FilterSetting) CacheMediator.getInstance().getCachedCategory(categoryIdStr);
            // The age category of the current profile decides whether the platform can be acted on
            // from here, and it is also shown in the refusal message.
            String agelevel = CircleProfile.getEditableInstance(activity).getAgeCategory();

            boolean info = platform.isActionableForAgeLevel(agelevel);
            if (info)
            {
                Intent platformIntent = new Intent();
                platformIntent.setClass(activity, PlatformOptionsActivity.class);
                platformIntent.putExtra("com.telleria.circlehome.EXTRA_PLATFORM", item.name);
                platformIntent.putExtra("com.telleria.circlehome.EXTRA_PLATFORMID", categoryIdStr);
                platformIntent.putExtra("com.telleria.circlehome.EXTRA_COLOR", ContextCompat.getColor(activity, R.color.insights));

                // Request code 49 has no branch in onActivityResult, but any result still sets
                // returnedFromActivity there, which skips the next resume re-query.
                activity.startActivityForResult(platformIntent, 49);
            }
            else
            {
                String msg = activity.getString(R.string.platformalreadynotallowed);
                String platformName = platform.getName();
                String txtPlatform = activity.getString(R.string.textreplace_platform);
                String txtFilterlevel = activity.getString(R.string.textreplace_filterlevel);
                // The message template holds placeholder tokens that are read from two other
                // string resources. Each token is replaced with the platform's name or the age
                // level, and a template without the tokens is shown unchanged.
                msg = msg.replace(txtPlatform, platformName).replace(txtFilterlevel, agelevel);

                // The dialog uses the empty string resource for its title and second button; the
                // OK button only dismisses it, and the second button gets no listener.
                DialogInterface.OnClickListener okListener = (dialogInterface, i) -> dismissDialog(dialogInterface, i);
                activity.showConfirmDialogWithMessage(R.string.empty, msg, R.string.ok, R.string.empty, okListener, null);
            }
        }

        @SuppressLint("NonConstantResourceId")
        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    //-----------------------------
    protected static class DomainClickListener implements View.OnClickListener {

        UsageAdapter.UsageListItem item;
        LoadingBaseActivity activity;

        /**
         * Click handler for domain rows. It opens DomainOptionsActivity with request code 26, and
         * onActivityResult chains that result into ConfirmActivity.
         */
        DomainClickListener(UsageAdapter.UsageListItem item, LoadingBaseActivity activity) {
            this.item = item;
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            AppLog.logDebug(TAG, "onClick TxtDomainClickListener");

            String site = item.name;
            // A name containing "http" anywhere is passed on as it is, and a bare host name gets
            // the http scheme prefixed. EXTRA_SITE still carries the name exactly as it was
            // listed.
            if (!site.contains("http")) {
                site = "http://" + site;
            }

            Intent confirmIntent = new Intent();
            confirmIntent.setClass(activity, DomainOptionsActivity.class);
            confirmIntent.putExtra("com.telleria.circlehome.EXTRA_SITE", item.name);
            confirmIntent.putExtra("com.telleria.circlehome.EXTRA_DOMAIN", site);
            confirmIntent.putExtra("com.telleria.circlehome.EXTRA_COLOR", ContextCompat.getColor(activity, R.color.insights));
            activity.startActivityForResult(confirmIntent, 26);
        }
    }

    /**
     * Background step of a usage query, run through a ProfileSyncFragment. It holds the context
     * and the activity through weak references, so a pending request does not by itself keep the
     * screen in memory.
     */
    private static class UsageQueryTask extends FragmentSyncTask {
        private WeakReference<Context> contextRef;
        private WeakReference<UsageActivity> activityRef;
        /**
         * startDate is the day offset back from today and endDate is the number of days to cover,
         * both decimal strings built by queryListData.
         */
        private String startDate;
        private String endDate;

        UsageQueryTask(String startDate, String endDate, Context context, UsageActivity activity) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.contextRef = new WeakReference<>(context);
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Requests the category report for the range, then waits in blockUntilCompletion. On
         * success the chain continues into queryUsageSites on the activity. The failure path here
         * and both outcomes of the site request call markQueryFinished.
         */
        @Override
        protected Void doInBackground(Void... params) {

            CircleMediator.queryUsageCategories(contextRef.get(), new ResultCallback() {
                @Override
                public void onSuccess(String info) {
                    // The category JSON comes from the callback's getData(), not from the info
                    // string. It is passed on so it can be parsed together with the site report.
                    JSONObject data = (JSONObject) getData();
                    activityRef.get().queryUsageSites(data);
                }

                @Override
                public void onFailure(String error) {
                    AppLog.logDebug(TAG, "query usage sites response error: " + error);
                    // A failed category query ends the task without a result and without
                    // requesting the site report.
                    UsageQueryTask.this.hasResult = false;
                    markQueryFinished();
                }
            }, startDate, endDate);

            blockUntilCompletion();

            return null;
        }

        /**
         * Sets the finished flag. The site callbacks in queryUsageSites reach it through the
         * activity's usageTask field.
         */
        protected void markQueryFinished() {
            finished = true;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // re-enable touch events
            UsageActivity usageActivity = activityRef.get();
            // Restores the touch input that queryListData disabled, once the background wait has
            // returned.
            usageActivity.setTouchEnabled3(true);
        }
    }

    /**
     * The latest query. onPause and onBackPressed cancel it if it is still running, and the site
     * callbacks mark it finished.
     */
    protected UsageQueryTask usageTask;
    protected ProfileSyncFragment usageQuery;
    protected FragmentContainerView fragmentContainer;

    protected ArrayList<UsageCategory> usageList;
    protected TabLayout tabLayout;

    /**
     * Index of the selected tab: 0 day, 1 week, 2 month.
     */
    protected int currentTimeUnit;
    /**
     * The unit before the latest tab change; refreshUsageViews logs it.
     */
    protected int previousTimeUnit;
    /**
     * Units back from the current period: 0 is today, this week or this month, 1 is yesterday,
     * last week or last month, and so on. It matches the values of the TimeValueItems.
     */
    protected int currentTimeValue;
    protected RelativeLayout timeUnitContainer;
    protected RecyclerView timeUnitRecyclerView;
    protected TimeUnitAdapter timeUnitAdapter;

    /**
     * Ending added to the usage summary sentence. refreshUsageViews picks it from the selected
     * strip item before the query runs, and refreshSummaryText reads it after the response.
     */
    protected String summarySuffix;

    protected int accentColor;

    /**
     * Builds both lists in code and adds them to containers in the layout, then sets up the tabs
     * and the tip fragment. The first query is not started here but in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();

        accentColor = ContextCompat.getColor(context, R.color.secondary);
        // Runs before the views are built. If the profile has not yet seen the historical usage
        // modal, it loads categories through UsageTourHelper and sets a fade-in transition.
        processHistoricalUsage(context);

        returnedFromActivity = false;
        touchEnabled = true;
        queryOnResume = true;

        // The adapter starts with an empty list, so no rows show until the first site response
        // replaces it.
        usageList = new ArrayList<>();
        usageRecyclerView = new RecyclerView(context);
        usageRecyclerView.setId(R.id.usageRecyclerView);
        usageAdapter = new UsageAdapter();
        usageAdapter.setActivity(this);
        usageAdapter.setRecyclerView(usageRecyclerView);
        usageAdapter.setCategories(usageList);
        usageRecyclerView.setAdapter(usageAdapter);
        usageRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // hook up time unit buttons
        currentTimeUnit = 0;
        // Starts on the day unit at today. The first tab added becomes selected before the
        // listener is attached, so no tab event fires for it.
        currentTimeValue = 0;
        historyContainer = findViewById(R.id.usageListContainer);
        historyContainer.addView(usageRecyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        scrollContainer = findViewById(R.id.usageScrollContainer);
        summaryText = findViewById(R.id.txtUsageSummary);
        summaryText.setText(R.string.empty);
        // Two layouts for the summary text. The centered one is used while a query is loading, and
        // updateSummaryLayout chooses between the two once results are shown.
        expandedLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        expandedLayoutParams.gravity = Gravity.NO_GRAVITY;
        collapsedLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        collapsedLayoutParams.gravity = Gravity.CENTER;

        timeUnitContainer = findViewById(R.id.timeunitcontainer);
        timeUnitRecyclerView = new RecyclerView(context);
        timeUnitAdapter = new TimeUnitAdapter();
        timeUnitAdapter.setActivity(this);
        timeUnitAdapter.setRecyclerView(timeUnitRecyclerView);

        // The strip is filled with day items because currentTimeUnit is still 0 here.
        timeUnitAdapter.setTimeValueItems(getTimeValueItems());
        timeUnitRecyclerView.setAdapter(timeUnitAdapter);
        timeUnitRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));

        timeUnitContainer.addView(timeUnitRecyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tabLayout = findViewById(R.id.dayweekmonthtablayout);

        // Day, week and month tabs
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.day)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.week)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.month)));

        // The tab views are children of the TabLayout's first child in the order they were added,
        // so indexes 0 to 2 are day, week and month.
        View dayTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
        View weekTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
        View monthTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);

        AccessibilityHelper.setDescription(dayTab, getString(R.string.access_viewusagebyday));
        AccessibilityHelper.setDescription(weekTab, getString(R.string.access_viewusagebyweek));
        AccessibilityHelper.setDescription(monthTab, getString(R.string.access_viewusagebymonth));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                AppLog.logDebug(TAG, "onTabReselected tab:" + tab.getText());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppLog.logDebug(TAG, "onTabSelected tab:" + tab.getText());

                // A new unit always starts at its current period. Passing true to
                // refreshUsageViews then selects the last strip item, which is that current
                // period.
                previousTimeUnit = currentTimeUnit;
                currentTimeUnit = tab.getPosition();
                currentTimeValue = 0;

                refreshUsageViews(true);

                // getUsageType maps the tab position to the type recorded by the analytics call.
                UsageType usageType = getUsageType(tab);
                AppEventLogger.INSTANCE.trackUsageViewed(context, usageType);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                AppLog.logDebug(TAG, "onTabUnselected tab:" + tab.getText());
            }
        });

        // The first view is reported as DAY because the screen opens on the day tab.
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.CREATE_ACTIVITY_USAGE, context);
        AppEventLogger.INSTANCE.trackUsageViewed(context, UsageType.DAY);

        fragmentContainer = findViewById(R.id.fragment_container_view);
        String tipMessage = "tip_location_usage";

        // The tip fragment gets the tip texts from resources plus one link and one id, and it is
        // shown in fragmentContainer.
        usageTips = getResources().getStringArray(R.array.usage_tips);
        tipUrls = new String[]{"https://tips.example/blogs/stories/brain-power-how-screen-time-impacts-kids-brains?app=true"};
        tipIds = new String[]{"246806"};

        UiHelper.showTipFragment(context, tipMessage, usageTips, tipUrls, tipIds, fragmentContainer, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_usage;
    }

    // ------------------------------------------------------------------
    // HISTORICAL USAGE
    // ------------------------------------------------------------------
    private void processHistoricalUsage(Context context) {
        CircleMediaDatabase mDB = CircleMediaDatabase.get(context);

        // The flag is stored per profile under a fixed prefix plus the profile id. A missing key
        // reads as "false", so a new profile sees the modal.
        String toast = mDB.getValue("usageModalDisplayed" + CircleProfile.getEditableInstance(context).getPid(), "false");
        if ("false".equals(toast)) {
            // user has not seen older historical usage modal, so bring it up
            AppLog.logDebug(TAG, "Begin processing historical usage");
            UsageTourHelper usageTourHelper = new UsageTourHelper(context);
            usageTourHelper.loadUsageCategories();
            overridePendingTransition(R.anim.fadein, 0);
        }
    }

    /**
     * Returns how many days before today the selected period starts, with today counting as 0.
     */
    private int getCurrentDay() {
        // Return 0 for current day, 1 for prev day etc.
        Calendar calendar = Calendar.getInstance(AppIntegrations.getLocale(getApplicationContext()));

        int calendarDOM = calendar.get(Calendar.DAY_OF_MONTH);
        int calendarDOW = calendar.get(Calendar.DAY_OF_WEEK);

        // On the day tab the result is currentTimeValue itself. On the week tab, (DAY_OF_WEEK + 5)
        // % 7 counts days since Monday, because Sunday is 1 and Saturday is 7: Monday gives 0,
        // Wednesday 2, Sunday 6. Each week back adds 7, so a Wednesday with value 1 gives 9, last
        // week's Monday. On the month tab the result is the days since the 1st plus the lengths of
        // the skipped months: the 10th after a 30-day month, with value 1, gives 30 + 9 = 39.
        int day = 0;
        if (currentTimeUnit == 0) {
            // day
            day = currentTimeValue;
        } else if (currentTimeUnit == 1) {
            // week
            if (currentTimeValue == 0) {
                // current week
                day = (calendarDOW + 5) % 7;
            } else {
                // compute n-week ago
                day = (calendarDOW + 5) % 7 + currentTimeValue * 7;
            }
        } else {
            // month
            if (currentTimeValue == 0) {
                // current month
                day = calendarDOM - 1;
            } else {
                day = getDaysForPreviousMonths(currentTimeValue) + calendarDOM - 1;
            }
        }

        AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "getDay mCurrentTimeValue %d currentTimeUnit %d dayOfMonth %d dayOfWeek %d day %d",
                currentTimeValue, currentTimeUnit, calendarDOM, calendarDOW, day));

        return day;
    }

    /**
     * Returns how many days the query covers: 0 for any current period, otherwise 1, 7, or the
     * length of the chosen month. For example, value 1 on the month tab after a 30-day month
     * returns 30.
     */
    private int getDaysPerTimeUnit() {
        int ndays = 1;
        if (currentTimeValue == 0) {
            ndays = 0; // current times unit
        } else {
            if (currentTimeUnit == 0) {
                ndays = 1;
            } else if (currentTimeUnit == 1) {
                ndays = 7;
            } else if (currentTimeUnit == 2) {
                ndays = getDaysInPreviousMonth(currentTimeValue);
            }
        }

        return ndays;
    }

    /**
     * Sums the lengths of the numMonthsAgo months before the current one, stepping the calendar
     * back one month per pass. With 0 the loop is skipped and 0 is returned. In April, 2 gives 31
     * for March plus the length of February.
     */
    private int getDaysForPreviousMonths(int numMonthsAgo) {
        int totalDays = 0;

        Calendar calendar = Calendar.getInstance(AppIntegrations.getLocale(getApplicationContext()));
        for (int i = 1; i <= numMonthsAgo; i++) {
            calendar.add(Calendar.MONTH, -1);
            totalDays += calendar.getActualMaximum(Calendar.DATE);
        }

        AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "getDaysForPreviousMonths %d days in month %d for %d month before",
                totalDays, calendar.get(Calendar.MONTH), numMonthsAgo));

        return totalDays;
    }

    private int getDaysInPreviousMonth(int monthsAgo) {
        // Returns the number of days in a previous month
        Calendar calendar = Calendar.getInstance(AppIntegrations.getLocale(getApplicationContext()));
        // Calendar.add clamps the day of the month, so stepping back from the 31st lands inside a
        // shorter month rather than skipping it. getActualMaximum then gives that month's length.
        calendar.add(Calendar.MONTH, -monthsAgo);

        int daysInMonth = calendar.getActualMaximum(Calendar.DATE);

        AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "getDaysInAPreviousMonth %d days in month %d for %d months ago",
                daysInMonth, calendar.get(Calendar.MONTH), monthsAgo));

        return daysInMonth;
    }

    /**
     * Maps tab positions 0, 1 and 2 to DAY, WEEK and MONTH. A null tab, a negative position or any
     * other position gives null.
     */
    private UsageType getUsageType(TabLayout.Tab tab) {
        UsageType usageType = null;
        if (tab == null) {
            return usageType;
        }
        int position = tab.getPosition();
        if (position < 0) {
            return usageType;
        }
        switch (position) {
            case 0:
                usageType = UsageType.DAY;
                break;
            case 1:
                usageType = UsageType.WEEK;
                break;
            case 2:
                usageType = UsageType.MONTH;
                break;
        }
        return usageType;
    }

    /**
     * Chooses the strip items for the current unit; any unit other than 0 or 1 gets the month
     * items.
     */
    private ArrayList<TimeValueItem> getTimeValueItems() {
        AppLog.logDebug(TAG, "initTimeValueItems mCurrentTimeUnit:" + currentTimeUnit);
        return currentTimeUnit == 0 ? getDayTimeValueItems() : currentTimeUnit == 1 ? getWeekTimeValueItems() : getMonthTimeValueItems();
    }

    /**
     * Builds seven items, oldest first. The five days from six to two days ago get short day
     * labels, followed by yesterday and today, and each item's value is how many days back it is.
     */
    private ArrayList<TimeValueItem> getDayTimeValueItems() {
        ArrayList<TimeValueItem> timeValueItems = new ArrayList<>();

        Locale locale = AppIntegrations.getLocale(getApplicationContext());
        Calendar calendar = Calendar.getInstance(locale);
        DateFormatSymbols symbols = new DateFormatSymbols(locale);

        // Starting one week back lets the first step inside the loop land on six days ago.
        calendar.add(Calendar.DATE, -7);

        for (int i = 6; i >= 2; i--) {
            calendar.add(Calendar.DATE, 1);
            String txtValue = UiHelper.getShortDayLabel(symbols, calendar);
            timeValueItems.add(new TimeValueItem(txtValue, i));
        }

        timeValueItems.add(new TimeValueItem(getString(R.string.yesterday), 1));
        timeValueItems.add(new TimeValueItem(getString(R.string.today), 0));
        return timeValueItems;
    }

    /**
     * Builds eight week items, labelled with their Monday-to-Sunday dates and valued 0 to 7 weeks
     * back. They are then reversed, so the oldest comes first and this week comes last.
     */
    private ArrayList<TimeValueItem> getWeekTimeValueItems() {
        ArrayList<TimeValueItem> timeValueItems = new ArrayList<>();

        Locale locale = AppIntegrations.getLocale(getApplicationContext());
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        String[] months = symbols.getShortMonths();
        Calendar calendar = Calendar.getInstance(locale);

        // Monday is set as the start of the week so the offset computed below moves to Monday, the
        // same start that getCurrentDay counts from.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar dateCal = (Calendar) calendar.clone();
        dateCal.set(Calendar.DATE, 1);
        int numWeeks = 8;

        timeValueItems.add(new TimeValueItem(getString(R.string.thisweek), 0));
        AppLog.logDebug(TAG, "initWeekTimeValueItems numWeeks: " + numWeeks);

        // Each pass moves the running calendar another 7 days back from today and snaps only a
        // copy to that week's Monday, so the running calendar keeps today's weekday.
        for (int i = 1; i < numWeeks; i++) {
            calendar.add(Calendar.DATE, -7);
            Calendar startDate = (Calendar) calendar.clone();
            // This moves back to the first day of that week. Example: a Wednesday (4) moves back
            // (4 - 2 + 7) % 7 = 2 days, and a Sunday (1) 6 days, to Monday. The week's end is then
            // 6 days later.
            startDate.add(Calendar.DATE, -((startDate.get(Calendar.DAY_OF_WEEK) - startDate.getFirstDayOfWeek() + 7) % 7));
            Calendar endDate = (Calendar) startDate.clone();
            endDate.add(Calendar.DATE, 6);

            // Both ends are labelled as a short month name and a day, so a week that crosses into
            // a new month shows two different month names.
            String startMonth = months[startDate.get(Calendar.MONTH)];
            String endMonth = months[endDate.get(Calendar.MONTH)];
            int dayOfStartMonth = startDate.get(Calendar.DATE);
            int dayOfEndMonth = endDate.get(Calendar.DATE);

            StringBuilder sb = new StringBuilder();
            sb.append(startMonth).append(" ").append(dayOfStartMonth);
            sb.append(" - ").append(endMonth).append(" ").append(dayOfEndMonth);

            AppLog.logDebug(TAG, "initWeekTimeValueItems: " + sb.toString());

            String txtValue = sb.toString();
            timeValueItems.add(new TimeValueItem(txtValue, i));
        }

        Collections.reverse(timeValueItems);
        return timeValueItems;
    }

    /**
     * Builds two items, last month and this month, each with type 2, so TimeUnitAdapter sizes them
     * to half the strip's width. Last month is labelled with its short name and the year.
     */
    private ArrayList<TimeValueItem> getMonthTimeValueItems() {
        ArrayList<TimeValueItem> timeValueItems = new ArrayList<>();

        Locale locale = AppIntegrations.getLocale(getApplicationContext());
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        String[] months = symbols.getShortMonths();
        Calendar calendar = Calendar.getInstance(locale);

        timeValueItems.add(new TimeValueItem(getString(R.string.thismonth), 0, 2));
        // numMonths includes this month, so 2 yields one previous month. Adding earlier months
        // would still be cut at 60 days back by queryListData.
        int numMonths = 2;
        for (int i = 1; i < numMonths; i++) {
            calendar.add(Calendar.MONTH, -1);

            int monthOfYear = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            StringBuilder sb = new StringBuilder();
            sb.append(months[monthOfYear]).append(" ");
            sb.append(year);

            String txtValue = sb.toString();
            AppLog.logDebug(TAG, "initMonthTimeValueItems txtValue: " + txtValue);

            timeValueItems.add(new TimeValueItem(txtValue, i, 2));
        }
        // After the reversal, last month comes first and this month last, the position that
        // refreshUsageViews treats as the current period.
        Collections.reverse(timeValueItems);

        return timeValueItems;
    }

    /**
     * Refreshes without moving the selection; a tap on a strip item uses this.
     */
    protected void refreshUsageViews() {
        refreshUsageViews(false);
    }

    /**
     * Rebuilds the strip for the current unit, settles the selected position, works out the
     * summary ending and starts a new query. The checks for the ending rely on each item list
     * ending with the current period and, on the day tab, on yesterday being second to last.
     */
    protected void refreshUsageViews(boolean setSelectedToLast) {
        AppLog.logDebug(TAG, "refreshUsageViews mCurrentTimeUnit:" + currentTimeUnit);

        AppLog.logDebug(TAG, "refreshUsageViews prevTimeUnit:" + previousTimeUnit + ", curTimeUnit:" + currentTimeUnit + "...curTimeVal:" + currentTimeValue);

        // setTimeValueItems records the item counts before and after the rebuild, and
        // notifyItemChanges turns them into range notifications.
        timeUnitAdapter.setTimeValueItems(getTimeValueItems());
        timeUnitAdapter.notifyItemChanges();
        timeUnitAdapter.setRecyclerView(timeUnitRecyclerView);

        AppLog.logDebug(TAG, "refreshUsageViews mSelectedPosition:" + timeUnitAdapter.selectedPosition);

        // Select the most recent item when requested
        if (setSelectedToLast)
            timeUnitAdapter.selectedPosition = timeUnitAdapter.getItemCount() - 1;

        // With false the old index is reused. The callers here pass false only when the unit has
        // not changed, so the index still fits the list.
        timeUnitAdapter.timeUnitRecyclerView.scrollToPosition(timeUnitAdapter.selectedPosition);

        if (currentTimeUnit == 0) {
            AppLog.logDebug(TAG, "mCurrentTimeValue:" + currentTimeValue);
            // On the day tab the last item is today and the one before it is yesterday. Older days
            // are named by their short label after the usage_on text.
            if (timeUnitAdapter.selectedPosition == timeUnitAdapter.getItemCount() - 1) {
                summarySuffix = " " + getString(R.string.today).toLowerCase() + ".";
            } else if (timeUnitAdapter.selectedPosition == timeUnitAdapter.getItemCount() - 2) {
                summarySuffix = " " + getString(R.string.yesterday).toLowerCase();
            } else {
                summarySuffix = " " + getString(R.string.usage_on) + " " + timeUnitAdapter.timeValueItems.get(timeUnitAdapter.selectedPosition).getText();
            }
        } else {
            // For weeks and months the last item is the current period. Any other item's label, a
            // date range or a month and year, ends the sentence.
            if (currentTimeUnit == 1 && timeUnitAdapter.selectedPosition == timeUnitAdapter.getItemCount() - 1) {
                summarySuffix = " " + getString(R.string.thisweek).toLowerCase() + ".";
            } else if (currentTimeUnit == 2 && timeUnitAdapter.selectedPosition == timeUnitAdapter.getItemCount() - 1) {
                summarySuffix = " " + getString(R.string.thismonth).toLowerCase() + ".";
            } else {
                summarySuffix = " " + timeUnitAdapter.timeValueItems.get(timeUnitAdapter.selectedPosition).getText() + ".";
            }
        }

        // Until the response arrives, the summary shows the loading text, centered.
        summaryText.setText(getString(R.string.circlegettingusage));
        summaryText.setLayoutParams(collapsedLayoutParams);

        // queryListData also blocks touch input until the new task completes.
        queryListData();
    }

    /**
     * Lets a caller on any thread run showEmptyHistory on the UI thread.
     */
    protected void showEmptyHistoryLater(int totalMins) {
        runOnUiThread(() -> showEmptyHistory(totalMins));
    }

    /**
     * Inflates the empty-state layout once and reuses it. The message depends on whether the total
     * is above 0, so a non-zero total with an empty list gets its own text.
     */
    private void showEmptyHistory(int totalMins) {
        if (emptyView == null) {
            LayoutInflater inflater = getLayoutInflater();
            emptyView = (LinearLayout) inflater.inflate(R.layout.item_usage_empty, historyContainer, false);
        }

        TextView emptyViewMsg = emptyView.findViewById(R.id.usageEmptyMsg);
        emptyViewMsg.setText(totalMins > 0 ? R.string.usageempty_msg_minutes : R.string.usageempty_msg);

        // Any earlier copy is detached first. On the UI thread runOnUiThread runs the removal at
        // once, so addView never gets a view that still has a parent.
        removeHistoryEmptyView();
        historyContainer.addView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The tag records the container the view was added to, and removeEmptyView detaches the
        // view from it as well.
        emptyView.setTag(historyContainer);

        // The list is hidden, not removed; showEmptyOrList makes it visible again when data
        // arrives.
        usageRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Adapter for the usage list. It flattens the categories into rows and places the apps or
     * sites of at most one expanded category right after that category. Category rows have view
     * type 0, 3 for the category with id 60, and 2 for icon rows; child rows have type 1, or 4
     * under category id 60.
     */
    public class UsageAdapter extends RecyclerView.Adapter<UsageAdapter.BaseViewHolder> {
        private final String TAG = UsageAdapter.class.getCanonicalName();

        ArrayList<UsageCategory> categories;
        LoadingBaseActivity activity = null;
        RecyclerView recyclerView = null;
        /**
         * The rows currently shown, rebuilt by flattenItems from categories and the expansion
         * state.
         */
        ArrayList<UsageListItem> flatItems;
        /**
         * Adapter position of the expanded category row, or -1 when none is expanded.
         */
        private int expandedPosition = -1;
        /**
         * Id of the expanded category, or -1. flattenItems matches on this id, not on the
         * position, to decide whose children to include.
         */
        private int expandedCategoryId = -1;

        public void setActivity(LoadingBaseActivity activityIn) {
            activity = activityIn;
        }

        public void setRecyclerView(RecyclerView rv) {
            recyclerView = rv;
        }

        @Override
        public int getItemCount() {
            return flatItems == null ? 0 : flatItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return flatItems.get(position).viewType;
        }


        @SuppressLint("NonConstantResourceId")
        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Every row uses the same item_list layout, and the holder type decides which parts
            // stay visible. An unknown type throws.
            BaseViewHolder viewHolder;

            final LayoutInflater inflater = activity.getLayoutInflater();
            View itemView = inflater.inflate(R.layout.item_list, viewGroup, false);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);

            if (viewType == 0 || viewType == 3) {
                viewHolder = new CategoryViewHolder(itemView);
            } else if (viewType == 2) {
                viewHolder = new IconViewHolder(itemView);
            } else if (viewType == 1 || viewType == 4) {
                viewHolder = new SubItemViewHolder(itemView);
            } else {
                throw new IllegalStateException("Unrecognized viewtype=" + viewType);
            }
            return viewHolder;
        }

        /**
         * Binds by view type. Chevrons, colours, underlines and click listeners are set on every
         * bind because a holder is reused for other rows of the same type.
         */
        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder vholder, int pos) {
            final int viewType = getItemViewType(pos);
            final Context context = vholder.itemView.getContext();
            UsageListItem item = flatItems.get(pos);

            String minutesText;
            if (viewType == 0 || viewType ==3) {
                CategoryViewHolder holder = (CategoryViewHolder) vholder;

                AccessibilityHelper.setDescription(holder.itemView, context.getString(R.string.access_viewdomainusage));

                minutesText = UiHelper.formatShortDuration(context, item.minutes);
                holder.labelView.setText(item.name);
                holder.detailView.setText(minutesText);
                holder.detailView.setContentDescription(AccessibilityHelper.appendMinutesUnit(minutesText, context));

                // Adjust chevron
                holder.chevronView.setVisibility(item.childCount < 1 ? View.GONE : View.VISIBLE);

                // The rotation follows whether this row is the expanded one, so a reused holder
                // turns to the right angle.
                holder.animateChevron(expandedPosition == pos);

                // Only type 0 hides the action icon. Type 3 rows keep the icon that opens the
                // focus-time alert and show their minutes in gray.
                if (viewType == 0) {
                    holder.actionIcon.setVisibility(View.GONE);
                }
                if (viewType == 3) {
                    holder.detailView.setTextColor(getColor(R.color.gray));
                }

            } else if (viewType == 2) {
                IconViewHolder holder = (IconViewHolder) vholder;

                AccessibilityHelper.setDescription(holder.itemView, context.getString(R.string.access_viewdetails));
                minutesText = UiHelper.formatShortDuration(context, item.minutes);
                holder.labelView.setText(item.name);
                holder.detailView.setText(minutesText);
                holder.detailView.setContentDescription(AccessibilityHelper.appendMinutesUnit(minutesText, context));

                // Icons
                if (holder.icon != item.icon) {
                    // Glide runs only when the drawable differs, by reference, from the one last
                    // loaded into this holder, so rebinding the same row does not reload it.
                    holder.icon = item.icon;
                    Glide.with(context).load(holder.icon).circleCrop().into(holder.iconView);
                    holder.iconView.setContentDescription("icon_" + item.name);
                }

                // Handle row clicks
                holder.itemView.setOnClickListener(new PlatformClickListener(item, holder.labelView, activity));

            } else if (viewType == 1 || viewType == 4) {
                SubItemViewHolder holder = (SubItemViewHolder) vholder;
                // Site or app
                ConstraintLayout container = (ConstraintLayout) holder.descriptionView.getParent();

                minutesText = UiHelper.formatShortDuration(context, item.minutes);
                holder.descriptionView.setText(item.name);

                holder.detailView.setText(minutesText);
                holder.detailView.setContentDescription(AccessibilityHelper.appendMinutesUnit(minutesText, context));
                if (viewType==4) {
                    holder.detailView.setTextColor(getColor(R.color.gray));
                }

                // Only names that pass domain validation become links: they are underlined, and a
                // click on the whole row container opens the domain options. Other rows have the
                // underline bit cleared and the listener removed, since a reused holder may still
                // carry both.
                if (Validation.isValidDomain(item.name)) {

                    // Domain
                    holder.descriptionView.setPaintFlags(holder.descriptionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    container.setOnClickListener(new UsageActivity.DomainClickListener(item, activity));

                    AccessibilityHelper.setDescription(holder.itemView, context.getString(R.string.access_viewdetails));
                } else {

                    holder.descriptionView.setPaintFlags(holder.descriptionView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    container.setOnClickListener(null);
                }
            } else {
                throw new IllegalStateException("Unknown viewtype=" + viewType);
            }
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull BaseViewHolder holder) {
            AppLog.logDebug(TAG, "onFailedToRecycleView");
            return super.onFailedToRecycleView(holder);
        }

        /**
         * Replacing the categories also drops any expansion, so a new report always shows every
         * category collapsed.
         */
        public void setCategories(ArrayList<UsageCategory> categories) {
            int oldItemCount = getItemCount();
            this.categories = categories;
            expandedPosition = -1;
            expandedCategoryId = -1;
            flattenItems();
            int newItemCount = getItemCount();
        }

        /**
         * Reuses one list instance. Each category becomes one row; if it is the expanded category
         * and has a non-null app list, its apps follow it, sorted by compareApps. The sort
         * reorders the category's own app list in place.
         */
        protected void flattenItems() {
            if (flatItems == null) {
                flatItems = new ArrayList<>();
            } else {
                flatItems.clear();
            }

            // The last category id other than -2, recorded on child rows as parentCategoryId. A
            // category with id -2 leaves the previous id in place.
            int lastCategoryId = -1;
            for (UsageCategory cat : categories) {
                UsageListItem addMe = new UsageListItem();

                CategoryInfo catInfo = cat.getCategoryInfo();

                addMe.categoryId = catInfo.getId();
                addMe.name = catInfo.getName();
                // Icons are looked up only for ids that UiHelper.isInRangeB accepts; other rows
                // keep a null icon.
                if (UiHelper.isInRangeB(catInfo.getId())) {
                    addMe.icon = PlatformIconMap.getPlatformIcon(activity.getApplicationContext(), catInfo.getId());
                }
                addMe.minutes = cat.getMinutes();
                // Category view type 1 is checked before the id, so an icon category with id 60
                // still becomes an icon row.
                if (catInfo.getViewType() == 1) {
                    addMe.viewType = 2; // icon row
                } else if (catInfo.getId() == 60) {
                    addMe.viewType = 3;
                } else {
                    addMe.viewType = 0; // category row
                }

                // childCount is known for every category, even a collapsed one. The toggle
                // listener uses it to size the ranges it inserts or removes.
                ArrayList<UsageCategory.AppUsage> subItems = cat.getApps();
                if (subItems != null)
                    addMe.childCount = subItems.size();
                else
                    addMe.childCount = 0;

                flatItems.add(addMe);
                AppLog.logDebug(TAG, "flattenData addMe=" + addMe.toString());

                if (catInfo.getId() != -2)
                    lastCategoryId = catInfo.getId();

                Comparator<UsageCategory.AppUsage> compApps = (o1, o2) -> compareApps(o1, o2);

                if (catInfo.getId() == expandedCategoryId && subItems != null) {
                    Collections.sort(subItems, compApps);
                    for (UsageCategory.AppUsage subItem : subItems) {

                        UsageListItem subAdd = new UsageListItem();
                        subAdd.name = subItem.getName();
                        subAdd.minutes = subItem.getMinutes();
                        subAdd.viewType = 1; // child item
                        subAdd.parentCategoryId = lastCategoryId;
                        // Children under category id 60 take type 4, which shows gray minutes,
                        // instead of 1; the assignment of 1 above is overwritten in both branches.
                        if (lastCategoryId==60)
                            subAdd.viewType = 4;
                        else
                            subAdd.viewType = 1; // child item

                        AppLog.logDebug(TAG, "flattenData addMe=" + subAdd.toString());
                        flatItems.add(subAdd);
                    }
                }
            }
        }

        /**
         * Orders apps by minutes, most first, and breaks ties by name ignoring case. For example,
         * 45 minutes against 30 gives 30 - 45 = -15, so the 45-minute app comes first.
         */
        private static int compareApps(UsageCategory.AppUsage app1, UsageCategory.AppUsage app2) {
            int diff = 0;
            if (app1.getMinutes() == app2.getMinutes()) {
                return app1.getName().compareToIgnoreCase(app2.getName());
            } else {
                diff = app2.getMinutes() - app1.getMinutes();
            }
            return diff;
        }

        /**
         * Finds every sub-view of item_list, and subclasses hide the parts they don't use. The
         * chevron points right, at rotation 0, until animateChevron turns it.
         */
        public class BaseViewHolder extends RecyclerView.ViewHolder {
            public ImageView chevronView;
            public TextView labelView;
            public TextView descriptionView;
            public TextView detailView;
            public View separatorView;
            public ImageView iconView;

            public BaseViewHolder(View view) {
                super(view);

                chevronView = view.findViewById(R.id.chevron);
                labelView = view.findViewById(R.id.label);
                descriptionView = view.findViewById(com.tornevan.circle.R.id.description);
                detailView = view.findViewById(R.id.detail);
                separatorView = view.findViewById(R.id.separator);
                iconView = view.findViewById(com.tornevan.circle.R.id.icon);

                chevronView.setImageResource(R.drawable.ic_chevron_right);
                detailView.setVisibility(View.VISIBLE);
            }
        } // BaseViewHolder

        /**
         * Icon rows show a label, minutes and a round icon. The icon field remembers the drawable
         * last loaded, so onBindViewHolder can skip reloading it.
         */
        public class IconViewHolder extends BaseViewHolder {
            public Drawable icon;

            public IconViewHolder(View view) {
                super(view);

                iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                icon = null;
                separatorView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
                chevronView.setVisibility(View.VISIBLE);
            }
        } //IconViewHolder

        /**
         * Child rows show the description text and the minutes; the label and icon are hidden.
         */
        public class SubItemViewHolder extends BaseViewHolder {

            public SubItemViewHolder(View view) {
                super(view);

                detailView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                labelView.setVisibility(View.GONE);
                chevronView.setVisibility(View.VISIBLE);
            }
        } //SubItemViewHolder


        /**
         * Category rows open or close their children when tapped, and carry an action icon that
         * shows the focus-time alert.
         */
        public class CategoryViewHolder extends BaseViewHolder {
            private final String TAG = CategoryViewHolder.class.getCanonicalName();
            public ObjectAnimator chevronAnimator;
            public ImageView actionIcon;

            public CategoryViewHolder(View view) {
                super(view);

                // Action icon that shows the focus time alert
                actionIcon = view.findViewById(R.id.action);
                actionIcon.setImageResource(R.drawable.ic_focus_time_alert);

                iconView.setVisibility(View.GONE);
                separatorView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
                actionIcon.setVisibility(View.VISIBLE);
                chevronView.setVisibility(View.VISIBLE);
                actionIcon.setOnClickListener(view1 -> onActionClicked(view1));

                // The listener field is already set at this point, because instance field
                // initializers run after super(view) and before the rest of the constructor body.
                view.setOnClickListener(toggleListener);
            }

            /**
             * Opens or closes a category with range notifications, then rebuilds flatItems so that
             * the adapter data matches what was announced before the list lays out again.
             */
            private View.OnClickListener toggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    AppLog.logDebug(TAG, "container onClick pos=" + position);

                    UsageListItem itemToCollapse = null;

                    // The previously expanded row is read before anything changes, because its
                    // position is only valid against the current flatItems.
                    if (expandedPosition >= 0) {
                        itemToCollapse = flatItems.get(expandedPosition);
                    }
                    AppLog.logDebug(TAG, "container onClick itemToCollapse=" + itemToCollapse);

                    CategoryViewHolder newHolder = (CategoryViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    newHolder.labelView.setSelected(true);

                    UsageListItem itemToExpand = flatItems.get(position);
                    AppLog.logDebug(TAG, "container onClick itemToExpand=" + itemToExpand);

                    // Tapping the expanded category again closes it: the childCount rows right
                    // below it are announced as removed.
                    if (itemToExpand.categoryId == expandedCategoryId) {
                        // collapse item

                        AppLog.logDebug(TAG, "container onClick notifyItemRangeRemoved=" + (position + 1) + "-" + itemToExpand.childCount);
                        animateChevron(false);
                        notifyItemRangeRemoved(position + 1, itemToExpand.childCount);
                        expandedCategoryId = -1;
                        expandedPosition = -1;

                    } else {
                        // collapse the previously expanded item, then expand
                        if (expandedPosition >= 0 && itemToCollapse != null && itemToCollapse.childCount > 0) {
                            // The old row may be off screen, in which case its holder is null.
                            // Only the removal is announced then, and its chevron is reset on its
                            // next bind.
                            CategoryViewHolder curHolder = (CategoryViewHolder) recyclerView.findViewHolderForAdapterPosition(expandedPosition);
                            if (curHolder != null) {
                                curHolder.animateChevron(false);
                            }
                            notifyItemRangeRemoved(expandedPosition + 1, itemToCollapse.childCount);
                            AppLog.logDebug(TAG, "container onClick notifyItemRangeRemoved=" + (position + 1) + "-" + itemToCollapse.childCount);
                        }

                        // and expand
                        expandedCategoryId = itemToExpand.categoryId;
                        // Read again instead of reusing position, because getAdapterPosition
                        // accounts for the removal just announced. For example, with the category
                        // at 0 open with 3 children, a tap on the category at 4 removes rows 1 to
                        // 3; this row becomes 1 and its children are inserted at 2.
                        expandedPosition = getAdapterPosition();
                        animateChevron(true);
                        notifyItemRangeInserted(expandedPosition + 1, itemToExpand.childCount);
                        AppLog.logDebug(TAG, "container onClick notifyItemRangeInserted=" + (position + 1) + "-" + itemToExpand.childCount);
                    }
                    // flattenItems reads expandedCategoryId, so it must run after the fields above
                    // are updated.
                    flattenItems();
                }
            };

            /**
             * Cancels any running rotation and turns the chevron from its current angle to 90
             * degrees when opening, or 0 when closing, over 300 ms, so quick taps reverse
             * smoothly. The separator is hidden while the row is open.
             */
            private void animateChevron(boolean expand) {
                AppLog.logDebug(TAG, "animateChevron " + labelView.getText().toString() + ", " + expand);

                if (chevronAnimator != null && chevronAnimator.isRunning()) {
                    chevronAnimator.cancel();
                }

                float start = chevronView.getRotation();
                float end = expand ? 90f : 0f;

                AppLog.logDebug(TAG, "animateChevron " + start + " -> " + end);

                chevronAnimator = ObjectAnimator.ofFloat(chevronView, "rotation", start, end);
                separatorView.setVisibility(expand ? View.GONE : View.VISIBLE);

                chevronAnimator.setInterpolator(new DecelerateInterpolator());
                chevronAnimator.setDuration(300);
                chevronAnimator.setRepeatCount(0);
                chevronAnimator.start();
            }

            private void onActionClicked(View view) {
                showFocusTimeAlert();
            }

            @SuppressLint("NonConstantResourceId")
            private static void dismissAlert(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            /**
             * Fills the current profile's name into the alert text. The dialog's OK button only
             * dismisses it.
             */
            private void showFocusTimeAlert() {
                AppLog.logDebug(TAG,"focustest focus time showFocusTimeAlert");
                Context context = getApplicationContext();
                String profileName = CircleProfile.getEditableInstance(context).getName();

                String msg = getString(R.string.focustime_usage_alert_msg, profileName);
                DialogInterface.OnClickListener yesListener = (dialogInterface, i) -> dismissAlert(dialogInterface, i);
                showConfirmDialogWithMessage(R.string.focustime_usage_alert_title, msg, R.string.ok, R.string.empty, yesListener, null);
            }
        } //CategoryViewHolder

        /**
         * One flattened row. Child rows keep categoryId at -2 and childCount at 0, and only child
         * rows get a parentCategoryId.
         */
        public class UsageListItem {
            public String name = "Unknown";
            public Drawable icon = null;
            public int categoryId = -2;
            public int minutes = 0;
            public int childCount = 0;
            public int viewType = 0;
            public int parentCategoryId = -1;

            @Override
            public String toString() {
                return String.format("UsageListItem (%s,%d,%d,%d,%d,%d) " + icon, name, minutes, viewType, categoryId, childCount, parentCategoryId);
            }
        } //UsageListItem
    } // UsageAdapter

    /**
     * Adapter for the horizontal time strip. It copies TimeValueItems into display items, keeps
     * the item counts from before and after each replacement for notifyItemChanges, and highlights
     * the item whose value equals the activity's currentTimeValue.
     */
    public static class TimeUnitAdapter extends RecyclerView.Adapter<TimeUnitAdapter.TimeUnitViewHolder> {
        private static final String TAG = UsageActivity.TAG + ".f";
        /**
         * The view type is the TimeValueItem type: 0 is full width and 2 is half the strip's
         * width. Any other type throws.
         */
        private static int VIEW_TYPE_FULL = 0;
        private static int VIEW_TYPE_HALF = 2;

        ArrayList<TimeValueItem> timeValueItems;
        ArrayList<TimeValueListItem> displayItems;
        RecyclerView timeUnitRecyclerView = null;
        /**
         * Item counts from before and after the latest setTimeValueItems call.
         */
        int oldItemCount;
        int newItemCount;
        /**
         * Index of the selected strip item, -1 until refreshUsageViews or a tap sets it. It drives
         * scrolling and the summary text, while the highlight comes from currentTimeValue.
         */
        int selectedPosition = -1;
        UsageActivity activity = null;

        public void setActivity(UsageActivity activityIn) {
            activity = activityIn;
        }

        public int getOldItemCount() {
            return oldItemCount;
        }

        public int getNewItemCount() {
            return newItemCount;
        }

        /**
         * Turns the change in count into range notifications. Going from 7 to 8 items changes 0 to
         * 6 and inserts one at 7; going from 8 to 2 changes 0 to 1 and removes six from 2; equal
         * counts change every item.
         */
        public void notifyItemChanges() {
            int oldNum = getOldItemCount();
            int newNum = getNewItemCount();
            int delta = newNum - oldNum;
            if (delta > 0) {
                notifyItemRangeChanged(0, oldNum);
                notifyItemRangeInserted(oldNum, delta);
            } else if (delta < 0) {
                delta = -delta;
                notifyItemRangeChanged(0, oldNum - delta);
                notifyItemRangeRemoved(oldNum - delta, delta);
            } else
                notifyItemRangeChanged(0, newNum);
        }

        public void setRecyclerView(RecyclerView rv) {
            timeUnitRecyclerView = rv;
        }

        @Override
        public int getItemViewType(int position) {
            return displayItems.get(position).type;
        }

        @Override
        public void onBindViewHolder(@NonNull TimeUnitViewHolder vholder, int pos) {
            int viewType = getItemViewType(pos);
            TimeValueListItem item = displayItems.get(pos);

            // Both view types bind the same way and differ only in width.
            if (viewType == VIEW_TYPE_FULL) {
                DayViewHolder holder = (DayViewHolder) vholder;
                bindTimeUnit(item, holder);
            } else if (viewType == VIEW_TYPE_HALF) {
                DayViewHolder holder = (DayViewHolder) vholder;
                bindTimeUnit(item, holder);
            } else {
                throw new IllegalStateException("Unknown viewtype=" + viewType);
            }
        }

        @NonNull
        @Override
        public TimeUnitViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            TimeUnitViewHolder viewHolder;
            final LayoutInflater inflater = activity.getLayoutInflater();
            View itemView;
            if (viewType == VIEW_TYPE_FULL) {
                itemView = inflater.inflate(R.layout.item_timeunit, viewGroup, false);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(layoutParams);
                viewHolder = new DayViewHolder(itemView);
            } else if (viewType == VIEW_TYPE_HALF) {
                itemView = inflater.inflate(R.layout.item_timeunit, viewGroup, false);
                ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Half-width items take half the strip's width as it is when the holder is
                // created; before the strip is laid out, that width is 0.
                float width = timeUnitRecyclerView.getWidth();
                layoutParams.width = (int) (width / 2);
                itemView.setLayoutParams(layoutParams);
                viewHolder = new DayViewHolder(itemView);
            } else {
                throw new IllegalStateException("Unrecognized viewtype=" + viewType);
            }
            return viewHolder;
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull TimeUnitViewHolder holder) {
            AppLog.logDebug(TAG, "onFailedToRecycleView");
            return super.onFailedToRecycleView(holder);
        }

        /**
         * Sets the label, plus a spoken form that turns the dash of a date range into "to". Only
         * the item matching currentTimeValue shows the accent and a fully opaque label; the others
         * are at half opacity.
         */
        private void bindTimeUnit(TimeValueListItem timeUnit, DayViewHolder holder) {
            holder.label.setText(timeUnit.text);

            Context context = holder.itemView.getContext();
            String str = AccessibilityHelper.replaceDashWithTo(timeUnit.text, context);

            holder.label.setContentDescription(str);
            AccessibilityHelper.setDescription(holder.itemView, context.getString(R.string.access_viewusagetimeunit) + " " + str);

            boolean selected = timeUnit.value == activity.currentTimeValue;
            int visibility = (selected) ? View.VISIBLE : View.INVISIBLE;
            holder.accent.setVisibility(visibility);

            float opacity = (selected) ? 1f : 0.5f;

            holder.label.setAlpha(opacity);

        }

        /**
         * Rebuilds the display items in place from timeValueItems, keeping each item's text, value
         * and type.
         */
        protected void buildDisplayItems() {
            if (displayItems == null) {
                displayItems = new ArrayList<>();
            } else {
                displayItems.clear();
            }

            for (TimeValueItem item : timeValueItems) {
                TimeValueListItem addMe = new TimeValueListItem(item.getText(), item.getValue(), item.getType());
                displayItems.add(addMe);
            }
        }

        @Override
        public int getItemCount() {
            return displayItems == null ? 0 : displayItems.size();
        }

        public void setTimeValueItems(ArrayList<TimeValueItem> timeValueItems) {
            // Counts are taken before and after the rebuild so notifyItemChanges can tell how the
            // size changed; the caller must notify afterwards.
            oldItemCount = getItemCount();
            this.timeValueItems = timeValueItems;
            buildDisplayItems();
            newItemCount = getItemCount();
        }

        public class TimeValueListItem {
            public String text;
            public int value;
            public int type;

            public TimeValueListItem(String text, int value, int type) {
                this.text = text;
                this.value = value;
                this.type = type;
            }

            @Override
            public String toString() {
                return String.format(Locale.ENGLISH, "TimeValueListItem (%s,%d,%d)", text, value, type);
            }
        } //TimeValueListItem

        public static class TimeUnitViewHolder extends RecyclerView.ViewHolder {
            public TimeUnitViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for one strip item; tapping it selects its period and starts a new query.
         */
        public class DayViewHolder extends TimeUnitViewHolder {
            private final String TAG = DayViewHolder.class.getCanonicalName();
            public ViewGroup container;
            public TextView label;
            public View accent;

            public DayViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.timeunitcontainer);
                label = itemView.findViewById(R.id.txtTimeUnitDay);
                accent = itemView.findViewById(R.id.accent);
                container.setOnClickListener(dayClickListener);
            }

            private View.OnClickListener dayClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    AppLog.logDebug(TAG, "mDayClickListener onClick " + label.getText() + ",pos:" + pos);
                    // The position is read when the click happens, and the item's value, not its
                    // index, is compared with currentTimeValue.
                    TimeValueListItem item = displayItems.get(pos);
                    if (activity.currentTimeValue == item.value) {
                        // already selected
                        AppLog.logDebug(TAG, "mDayClickListener onClick already selected");
                    } else {
                        // Stores the index used for the summary and the value that drives the date
                        // range. refreshUsageViews() keeps this index, rebinds every item so the
                        // old accent hides, and starts a query.
                        selectedPosition = pos;
                        // select the new item and refresh
                        activity.currentTimeValue = item.value;
                        AppLog.logDebug(TAG, "mDayClickListener mCurrentTimeValue" + activity.currentTimeValue);
                        // This holder's accent is shown at once; the rebind triggered below sets
                        // it again.
                        accent.setVisibility(View.VISIBLE);
                        activity.refreshUsageViews();
                    }
                }
            };
        } //DayViewHolder
    } // TimeUnitAdapter

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * A reconnect rebuilds the whole activity, which runs onCreate again and then a fresh query on
     * resume.
     */
    @Override
    public void onReconnected() {
        recreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // halt any ongoing update attempts
        if (usageTask != null && usageTask.isRunning()) {
            // Leaving the screen cancels the running query, allowing interruption.
            usageTask.cancel(true);
        }
    }

    /**
     * Queries on every resume except one that follows an activity result.
     */
    @Override
    protected void onResume() {
        AppLog.logDebug(TAG, "onResume");
        super.onResume();
        // The first resume passes true so the most recent item is selected; later resumes keep the
        // current selection.
        if (returnedFromActivity == false) {
            AppLog.logDebug(TAG, "List query executing on activity resume");
            refreshUsageViews(queryOnResume);
        } else {
            AppLog.logDebug(TAG, "List query canceled due to returning result from activity");
        }

        // Both flags are reset, so only the next resume is skipped and only the first resume
        // selects the last item.
        returnedFromActivity = false;
        queryOnResume = false;
    }

    /**
     * Cancels a running query after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // halt any ongoing update attempts
        if (usageTask != null && usageTask.isRunning()) {
            usageTask.cancel(true);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so no view gets touches while a query runs.
        if (touchEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logDebug(TAG, "onActivityResult " + requestCode + "," + resultCode);
        // Any result sets the skip flag, a cancelled one included.
        returnedFromActivity = true;
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Only request 26, from the domain options, continues: the returned message and the accent
        // colour go to ConfirmActivity with request code 28. An empty message is only logged and
        // is still passed on.
        if (requestCode == 26) {
            String message = data.getStringExtra("com.telleria.circlehome.EXTRA_MESSAGE");
            if (message == null || message.trim().length() == 0) {
                AppLog.logWarning(TAG, "Missing message for confirmation dialog");
            }
            Intent confirmIntent = new Intent();
            confirmIntent.setClass(this, ConfirmActivity.class);
            confirmIntent.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", message);
            confirmIntent.putExtra("com.telleria.circlehome.EXTRA_COLOR", accentColor);
            int requestCode2 = 28;
            startActivityForResult(confirmIntent, requestCode2);

        }
    }

    /**
     * Works out the range, starts UsageQueryTask inside a ProfileSyncFragment and blocks touch
     * until the task finishes. The day offset is sent as the start and the day count as the end,
     * both as strings.
     */
    protected void queryListData() {
        int day = getCurrentDay();
        int nDays = getDaysPerTimeUnit();

        // Guard against queries for days beyond 60 days
        final int maxdays = 60;
        // Ranges that reach more than 60 days back are cut at the old end: the start moves to 60
        // and the count shrinks by the same amount. For example, on the 31st after a 31-day month,
        // last month gives day 61 and 31 days, which become 60 and 30.
        int extradays = day - maxdays;
        if (extradays > 0) {
            day -= extradays;
            nDays -= extradays;
        }

        String startDate = String.valueOf(day);
        String endDate = String.valueOf(nDays);

        AppLog.logDebug(TAG, "queryListData day:" + day + ", ndays:" + nDays);

        Context context = getApplicationContext();

        usageTask = new UsageQueryTask(startDate, endDate, context, this);
        usageQuery = new ProfileSyncFragment(usageTask);
        usageQuery = UiHelper.replaceWithFragment(this.getSupportFragmentManager(), usageQuery, usageTask);

        // disable touch events until the query completes
        setTouchEnabled3(false);

    }

    /**
     * Second step of a query, reached from the category callback with the category report. It
     * recomputes the same cut range as queryListData, so both requests cover the same days, and
     * then requests the site report.
     */
    protected void queryUsageSites(JSONObject usageData) {
        final Context context = getApplicationContext();
        String pid = CircleProfile.getEditableInstance(context).getPid();

        int day = getCurrentDay();
        int nDays = getDaysPerTimeUnit();

        // Guard against queries for days beyond 60 days
        final int maxdays = 60;
        int extradays = day - maxdays;
        if (extradays > 0) {
            day -= extradays;
            nDays -= extradays;
        }

        String ndays=String.valueOf(nDays);
        String strstartdate=String.valueOf(day);

        CircleMediator.createApi(context).getSiteUsage(pid, strstartdate, ndays).enqueue(new AuthAwareCallback(context) {
            JSONObject response;

            // Hands the category report to the anonymous callback, so onJsonResponse can pass both
            // reports on.
            AuthAwareCallback withResponse(JSONObject response) {
                this.response = response;
                return this;
            }

            // A failed site request ends the query without updating the list or summary, which
            // keep their loading state.
            @Override
            public void onError(Exception ex) {
                AppLog.logDebugWithThrowable(TAG, "query usage sites response exception: ", ex);
                usageTask.markQueryFinished();
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                // The task is marked finished only after the response has been processed.
                onSiteLogResponse(json, response);
                usageTask.markQueryFinished();
            }
        }.withResponse(usageData));
    }

    /**
     * Orders categories by minutes, most first, and breaks ties by name ignoring case, the same
     * scheme as compareApps.
     */
    private static int compareUsage(UsageCategory category1, UsageCategory category2) {
        int diff = 0;

        if (category1.getMinutes() == category2.getMinutes()) {
            return category1.getCategoryInfo().getName().compareToIgnoreCase(category2.getCategoryInfo().getName());
        } else {
            diff = category2.getMinutes() - category1.getMinutes();
        }
        return diff;
    }

   @SuppressLint("UseSparseArrays")
    private void onSiteLogResponse(JSONObject json, JSONObject usageData) {
        AppLog.logDebug(TAG, "Query site log response: " + json);

        // An unsuccessful response returns early and leaves the previous list in place.
        boolean result = CircleResponseParser2.isSuccessResponse(json);
        if (result == false) {
            return;
        }

        // Parse categories
        usageList = CircleResponseParser2.parseUsageReport(json, usageData, getApplicationContext());

        // Sort the existing list of usage

        Comparator<UsageCategory> comparator = (o1, o2) -> compareUsage(o1, o2);
        // Categories are sorted before they reach the adapter, so the list shows the most-used
        // category first.
        Collections.sort(usageList, comparator);

        // Replacing the categories closes any open category.
        usageAdapter.setCategories(usageList);
        AppLog.logDebug(TAG, "mUsage size=" + usageList.size());

        // The total is read from the category report, not summed from the list.
        int totalMins = CircleResponseParser2.parseUsageTotal(usageData);

        // Both UI updates are posted in this order: first the empty state or the list, then the
        // summary and the adapter refresh.
        runOnUiThread(() -> showEmptyOrList(totalMins));

        // The Runnable receives the total through withTotal and keeps it in a field.
        runOnUiThread(new Runnable() {
            private int total=0;

            public Runnable withTotal(int total) {
                this.total=total;
                return this;
            }

            @Override
            public void run() {
                refreshSummaryText(total);
                usageAdapter.notifyDataSetChanged();
            }
        }.withTotal(totalMins));
    }

    /**
     * An empty list shows the empty view; otherwise any empty view is detached and the list is
     * shown again.
     */
    private void showEmptyOrList(int totalMins) {
        if (usageList.isEmpty()) {
            showEmptyHistoryLater(totalMins);
        } else {
            removeHistoryEmptyView();
            usageRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Totals below -1 show the loading text again. From -1 upward the sentence is built from the
     * profile name, the formatted duration and summarySuffix.
     */
    private void refreshSummaryText(int totalMins) {
        final Context context = getApplicationContext();

        summaryText.setTextColor(getResources().getColor(R.color.text_over_light));

        AppLog.logDebug(TAG, "refreshUsageSummaryText totalMins=" + totalMins);
        if (totalMins < -1) {
            summaryText.setText(getString(R.string.circlegettingusage));
        } else {
            String durationSummary = UiHelper.formatInsightsSummary(context, totalMins);
            String profileName = CircleProfile.getEditableInstance(context).getName();
            String usageSummaryStr = getString(R.string.circleusagetotal, profileName, durationSummary) + summarySuffix;
            AppLog.logDebug(TAG, "refreshUsageSummaryText usageSummaryStr: " + usageSummaryStr);

            // The combined string is parsed as HTML, so markup in the resource formats the
            // sentence. The content description uses the raw string with the minutes unit
            // appended.
            summaryText.setText(Html.fromHtml(usageSummaryStr));
            summaryText.setContentDescription(AccessibilityHelper.appendMinutesUnit(usageSummaryStr, context));

            // The layout choice waits 100 ms, so it measures the scroll content after the
            // notifyDataSetChanged that runs right after this call.
            summaryText.postDelayed(() -> updateSummaryLayout(), 100);
        }
    }

    /**
     * Only logs when there is no empty view or no container; otherwise the view is detached on the
     * UI thread.
     */
    protected void removeHistoryEmptyView() {
        if (emptyView == null) {
            AppLog.logWarning(TAG, "Tried to remove null history empty layout");
        } else {
            if (historyContainer == null) {
                AppLog.logWarning(TAG, "No valid view available to remove historyemptyview");
            } else {
                AppLog.logDebug(TAG, "Removing historyEmptyView from historylistcontainer");
                runOnUiThread(() -> removeEmptyView());
            }
        }
    }

    /**
     * Removes the view from historyContainer and from the container stored in its tag;
     * showEmptyHistory sets that tag to the same container.
     */
    private void removeEmptyView() {

        historyContainer.removeView(emptyView);
        ViewGroup parent = (ViewGroup) emptyView.getTag();
        if (parent != null) {
            // also detach it from the container stored in its tag
            AppLog.logDebug(TAG, "Removing historyEmptyView from parent");
            parent.removeView(emptyView);
        }
    }

    /**
     * Only the flag changes, and dispatchTouchEvent reads it for every event.
     */
    private void setTouchEnabled3(boolean b) {
        touchEnabled = b;
    }

    /**
     * Uses the expanded layout, with no gravity, when the scroll content is shorter than its view,
     * and the centered collapsed one otherwise.
     */
    private void updateSummaryLayout() {
        FrameLayout.LayoutParams updateParams = UiHelper.isContentShorterThanView(scrollContainer) ? expandedLayoutParams : collapsedLayoutParams;
        summaryText.setLayoutParams(updateParams);
    }

    /**
     * Created in onCreate and swapped on summaryText by refreshUsageViews and updateSummaryLayout.
     */
    protected FrameLayout.LayoutParams expandedLayoutParams;
    protected FrameLayout.LayoutParams collapsedLayoutParams;

    /**
     * Tip texts, links and ids passed to the tip fragment in onCreate.
     */
    private String[] usageTips;
    private String[] tipUrls;
    private String[] tipIds;

    /**
     * Sets the toolbar title, sends the back button through onBackPressed so a running query is
     * cancelled, and shows the action icon as a help button.
     */
    @Override
    protected void initViews() {

        applyToolbarConfig(new ToolbarConfig().setTitleRes(R.string.usage));

        backButton.setOnClickListener(view -> onBackClicked(view));
        actionIconView.setVisibility(View.VISIBLE);
        actionIconView.setOnClickListener(view -> onHelpClicked(view));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Opens help with a title, a description and a video address.
     */
    private void onHelpClicked(View view) {
        UiHelper.showHelpWithVideo(this, R.string.usage_help_title, R.string.usage_help_description, "https://video.example/usage-help");
    }


}
