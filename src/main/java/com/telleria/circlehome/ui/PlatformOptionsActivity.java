/*
 * Presents a bottom-sheet list of actions for one platform of an editable profile and carries out
 * the chosen action through queued background tasks. onCreate reads the platform name and id from
 * the launching intent, loads the profile and a PlatformOptionHandler, and builds the two option
 * objects. The inner PlatformAdapter then builds its rows from the profile's time limits and the
 * handler's current state. A row click leads to setPlatformState, clearTimeLimitAndSetState or the
 * enable-then-check time limit chain, and each of these wraps a Task with a ResultCallback and
 * hands it to executeTask. On success the enable task leads to the check, the check hands off to
 * the time limit option, and state changes open ConfirmActivity and finish; a failed or null
 * result shows a connection error.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AppEventLogger;
import app.ui.bottomsheet.BottomSheetListActivity;
import app.ui.bottomsheet.Task;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;
import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import app.domain.ui.OptionVisibilityHandler;
import app.filter.ui.SetPlatformStateTask;
import platform.PlatformOptionHandler;
import platform.SwitchPlatformOptionHandler;
import tasks.CheckTimeLimitsTask;
import tasks.ClearTimeLimitsTask;
import tasks.EnableTimeLimitsTask;
import app.timelimits.TimeLimitsPlatformOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Supplies the layout, recycler id and adapter to BottomSheetListActivity, and owns the state that
 * the inner adapter and holders read: the platform name and id, the profile, the option handler
 * and the task runner.
 */
public class PlatformOptionsActivity extends BottomSheetListActivity {

    /**
     * Log tag for the outer class; inside the adapter, its own TAG field shadows this one.
     */
    private static final String TAG = "com.telleria.circlehome.ui.PlatformOptionsActivity";
    /**
     * Display name from the intent extra; it can be null, and the title row and the message text
     * substitute an empty string in that case.
     */
    private String platformName;
    /**
     * Platform key from the intent extra; onCreate finishes the activity when it is null or empty,
     * and the adapter compares it with time limit ids ignoring case.
     */
    private String platformId;
    /**
     * Editable profile loaded once in onCreate; getTimeLimitsForPlatform removes entries through
     * its time limit list and getMessageText reads its name.
     */
    private CircleProfile profile;
    /**
     * Created lazily by executeTask and replaced whenever it is idle, so a non-null runner can be
     * one that has already finished; onBackPressed asks it whether back belongs to running tasks.
     */
    private QueueTaskRunner taskRunner;
    /**
     * Option objects built in onCreate; initData hands each one the adapter and the current
     * platform state.
     */
    private List<RecyclerAdapterItem> options;
    /**
     * Built from the platform id and profile; it is passed into every state-changing task, and
     * initData checks its concrete type and reads its current state.
     */
    private PlatformOptionHandler platformOptionHandler;
    /**
     * Kept outside the options list as well, because openTimeLimitSetup calls it directly once
     * time limits are confirmed on.
     */
    private TimeLimitsPlatformOption timeLimitOption;
    /**
     * Resolved once from the insights colour and passed to ConfirmActivity as its colour extra.
     */
    private int accentColor;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bottomsheet;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rvBottomSheetOptions;
    }

    /**
     * The adapter gets the application context, so the views and strings it creates read resources
     * through it; platformId is read from the field at the moment this runs.
     */
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        AppLog.logDebug(TAG, "createAdapter");
        Context context = getApplicationContext();
        return new PlatformAdapter(context, platformId);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        AppLog.logDebug(TAG, "onActivityResult reqCode: " + reqCode + ", resultCode: " + resultCode);
    }

    @Override
    public void onBackPressed() {
        // While queued tasks are running, back is routed to the runner and the default handling
        // does not close the activity.
        if(taskRunner != null && taskRunner.isRunning()) {
            taskRunner.handleBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();
        Intent intent = getIntent();
        platformName = intent.getStringExtra("com.telleria.circlehome.EXTRA_PLATFORM");
        platformId = intent.getStringExtra("com.telleria.circlehome.EXTRA_PLATFORMID");

        profile = CircleProfile.getEditableInstance(context);
        accentColor = ContextCompat.getColor(context, R.color.insights);

        // Each guard finishes and returns before the options exist, so the later code can assume a
        // non-null profile and a non-empty platformId.
        if (profile == null) {
            AppLog.logWarning(TAG, "onCreate null profile");
            finish();
            return;
        }
        if (!Validation.isNotEmpty(platformId)) {
            AppLog.logWarning(TAG, "onCreate platform id str null/empty " + platformId);
            finish();
            return;
        }
        platformOptionHandler = PlatformOptionHandler.create(platformId, profile);
        if (platformOptionHandler == null) {
            AppLog.logWarning(TAG, "mPlatformOptionHandler null");
            finish();
        }
        options = new ArrayList<>();

        // The time limits option is added first and the visibility option second; initData visits
        // them in this order.
        timeLimitOption = new TimeLimitsPlatformOption();
        options.add(timeLimitOption);
        OptionVisibilityHandler visibilityOption = new OptionVisibilityHandler();
        options.add(visibilityOption);
    }

    /**
     * Queues the task on the current runner if it is still running, or else on a fresh runner that
     * is then started for this activity. For example, a second click while the first task runs
     * adds its task to the same queue instead of starting a second runner. A null task is logged
     * and dropped.
     */
    public void executeTask(Task task) {

        if(task == null) {
            AppLog.logWarning(TAG, "executeTask task null");
            return;
        }

        // An idle or absent runner is discarded rather than reused.
        if(taskRunner == null || !taskRunner.isRunning()) {
            taskRunner = new QueueTaskRunner();
        }
        taskRunner.addTask(task);
        // Starting only when idle stops a task added during a run from launching a second
        // execution.
        if(!taskRunner.isRunning()) {
            taskRunner.executeForActivity(this);
        }
    }

    /**
     * Inner, non-static adapter, so rows and holders can reach the activity's fields and methods
     * such as platformOptionHandler, executeTask and finishWithResult. Each ListItem carries a
     * label and a view type: 0 title, 1 add platform, 2 time limit, 3 unmanaged, 4 off, 5 on.
     */
    public class PlatformAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        private final String TAG = PlatformAdapter.class.getCanonicalName();

        Context context;
        /**
         * Copied from the profile in initData; it decides whether a tap on the time limit row
         * first asks to enable time limits.
         */
        private boolean timeLimitsEnabled;
        /**
         * True when the profile holds a positive time limit for this platform; the off and
         * unmanaged rows then ask to clear it before changing the state.
         */
        private boolean timeLimitSetForPlatform;
        List<ListItem> items;

        PlatformAdapter(Context context, String platformId) {
            this.context = context;
            initData(platformId);
        }

        /**
         * Rebuilds items from scratch. It reuses the list if one exists, recomputes both time
         * limit flags from a freshly fetched editable profile, adds the title row, passes the
         * platform's state to each option, and appends the add row when the state is null.
         */
        private void initData(String platformId) {

            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }

            CircleProfile profile = CircleProfile.getEditableInstance(context);
            timeLimitsEnabled = profile.getTimeLimitsEnabled();

            List<TimeLimitInfo> timeLimitsList = profile.getTimeLimitsList();
            timeLimitSetForPlatform = false;

            AppLog.logDebug(TAG, "initData going thru profile time limits");
            // Stops at the first id that matches ignoring case and has a positive minute count.
            // Example: with platformId "video" and entries ("VIDEO", 0) then ("video", 45), the
            // first is skipped for its zero minutes and the second sets the flag.
            for (TimeLimitInfo info : timeLimitsList) {

                String timelimitid = info.getTimeLimitId();
                int minutes = info.getTimeLimitMinutesInt();

                AppLog.logDebug(TAG, "initData profile timelimitid=" + timelimitid);

                if (timelimitid.equalsIgnoreCase(platformId) && minutes > 0) {
                    AppLog.logDebug(TAG, "initData profile timelimit matched=" + platformId);
                    timeLimitSetForPlatform = true;
                    break;
                }
            }

            // The type string only feeds the debug log below; any handler that is not a
            // SwitchPlatformOptionHandler logs a warning and keeps "Unknown".
            String type = "Unknown";

            if(platformOptionHandler instanceof SwitchPlatformOptionHandler) {
                type = "platformSwitch";
            }
            else {
                AppLog.logWarning(TAG, "Unknown platform, platformOptionHandler not set correctly");
            }

            String platformState = platformOptionHandler.getState();
            AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "initData platformName=%s, platformId=%s, platformState=%s, mTimeLimitsEnabled=%b, mTimeLimitSetForPlatform=%b, type=%s",
                    platformName, platformId, platformState, timeLimitsEnabled, timeLimitSetForPlatform, type));

            // The title row, view type 0, always comes first and uses an empty label when the name
            // is missing.
            String name = platformName == null ? "" : platformName;
            items.add(new ListItem(name, 0));

            // Binds each option to this adapter before passing it the state, in the order onCreate
            // added them; a null state also leads to the add row below.
            for(RecyclerAdapterItem item : options) {
                item.setAdapter(this);
                item.onItemSelected(platformState);
            }

            if(platformState == null) {
                items.add(new ListItem(R.string.addtoplatforms, 1));
            }
        }

        /**
         * Takes this platform's time limits out of the profile list, then runs ClearTimeLimitsTask
         * with those entries and the target state. On success it finishes with that state's
         * message; on failure it shows a connection error. A null state does nothing.
         */
        public void clearTimeLimitAndSetState(final String state) {

            if (state == null) {
                AppLog.logWarning(TAG, "clearTimeLimitAndSetPlatformState state null");
                return;
            }
            // The matching entries leave the profile's list here, before the task is queued; the
            // task receives them as a separate list.
            List<TimeLimitInfo> timeLimitsList = getTimeLimitsForPlatform(platformId);

            final Context appContext = getApplicationContext();

            Task<Boolean> task = new ClearTimeLimitsTask(appContext, platformOptionHandler, state,
                    timeLimitsList);

            ResultCallback<Boolean> callback =  new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    // Only Boolean.TRUE counts as success; null and false both show the connection
                    // error.
                    if (result != null && result)
                        finishWithResult(state, false);
                    else
                        UiHelper.showConnectError(appContext);
                }
            };

            task.setCallback(callback);
            executeTask(task);
        }

        /**
         * Walks the activity profile's time limit list, removes through the iterator every entry
         * whose id equals platformId ignoring case, whatever its minutes, and returns the removed
         * entries in list order. Example: entries ("a",10), ("B",0), ("b",20) with "b" return both
         * b entries and leave only ("a",10). An empty list gives an empty result.
         */
        public List<TimeLimitInfo> getTimeLimitsForPlatform(String platformId) {
            AppLog.logDebug(TAG, "cTLFP " + platformId);
            Iterator<TimeLimitInfo> iterator = profile.getTimeLimitsList().iterator();
            List<TimeLimitInfo> timeLimits = new ArrayList<>();

            while (iterator.hasNext()) {
                TimeLimitInfo tlInfo = iterator.next();
                AppLog.logDebug(TAG, "cTLFP tlInfo=" + tlInfo.toString());
                if (platformId.equalsIgnoreCase(tlInfo.getTimeLimitId())) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that list.remove would raise during iteration.
                    iterator.remove();
                    AppLog.logDebug(TAG, "cTLFP removed " + tlInfo.toString());
                    timeLimits.add(tlInfo);
                }
            }
            return timeLimits;
        }

        @Override
        public int getItemCount() {
            // Zero rows until initData has built the list.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from the ListItem, so the numbers used when items are
            // added must match the cases in onCreateViewHolder.
            return items.get(position).getViewType();
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // Title rows get the title layout; every other type shares the option layout.
            int layoutResId = viewType == 0 ? R.layout.item_bottomsheet_option_title
                    : R.layout.item_bottomsheet_option;

            View v = inflater.inflate(layoutResId, parent, false);

            OptionViewHolder viewHolder = null;
            // Unmanaged rows keep this icon because their case does not set one.
            int iconResId = R.drawable.ic_radio_button_unchecked_black_24dp; // default icon

            // view type 0 is the title row
            if(viewType != 0) {
                // Each case picks the holder class, icon, tint and accessibility text. Type 1
                // passes the platform name as a format argument to the access string, while the
                // other cases append a space and the name.
                switch (viewType) {
                    case 1:
                        viewHolder = new AddPlatformHolder(v);
                        iconResId = R.drawable.ic_add_black_24dp;
                        viewHolder.getOptionIcon().setColorFilter(Color.LTGRAY);

                        String description = String.format(Locale.ENGLISH,
                                context.getString(R.string.access_addplatform), platformName);
                        AccessibilityHelper.setDescription(viewHolder.itemView, description);
                        break;

                    case 2:
                        viewHolder = new TimeLimitOptionHolder(v);
                        iconResId = R.drawable.ic_timelimits;

                        description = context.getString(R.string.access_settimelimit) + " " + platformName;
                        AccessibilityHelper.setDescription(viewHolder.itemView, description);
                        break;

                    case 3:
                        viewHolder = new UnmanagedOptionHolder(v);
                        int unmanagedOptionColor = ContextCompat.getColor(v.getContext(), R.color.filterunmanaged);
                        viewHolder.getOptionIcon().setColorFilter(unmanagedOptionColor);

                        description = context.getString(R.string.access_unmanage) + " " + platformName;
                        AccessibilityHelper.setDescription(viewHolder.itemView, description);
                        break;

                    case 4:
                        viewHolder = new OffOptionHolder(v);
                        iconResId = R.drawable.ic_block_black_24dp;
                        viewHolder.getOptionIcon().setColorFilter(Color.RED);

                        description = context.getString(R.string.access_notallow) + " " + platformName;
                        AccessibilityHelper.setDescription(viewHolder.itemView, description);
                        break;

                    case 5:
                        viewHolder = new OnOptionHolder(v);
                        iconResId = R.drawable.ic_done_black_24dp;
                        viewHolder.getOptionIcon().setAlpha(0.5f);

                        description = context.getString(R.string.access_allow) + " " + platformName;
                        AccessibilityHelper.setDescription(viewHolder.itemView, description);
                        break;

                    // An unrecognised type leaves viewHolder null, and that null is what gets
                    // returned.
                    default:
                        AppLog.logWarning(TAG, "onCreateViewHolder unrecognized viewtype");
                        break;
                }

                // Setting the icon after the switch means each case chooses its icon only by
                // changing iconResId.
                if(viewHolder != null)
                    viewHolder.getOptionIcon().setImageResource(iconResId);

                return viewHolder;
            }
            else {
                return new TitleHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            // Text comes from the item's string label when one is set, or else from its resource
            // id; the click listener comes from the item, not from the holder.
            ListItem item = items.get(position);

            View.OnClickListener clickListener = item.getClickListener();
            String labelText = item.getLabel();

            if(labelText != null) {
                holder.getOptionName().setText(labelText);
            }
            else {
                int resourceId = item.getLabelResId();
                holder.getOptionName().setText(resourceId);
            }

            if(clickListener != null)
                holder.itemView.setOnClickListener(clickListener);
        }

        /**
         * Add row: logs the analytics event, then sets the state to "On" with the flag that
         * selects the "added" confirmation message.
         */
        private final class AddPlatformHolder extends OptionViewHolder {

            private AddPlatformHolder(View itemView) {
                super(itemView);
            }

            @Override
            public View.OnClickListener createClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppEventLogger.INSTANCE.trackAddHiddenPlatform(context, platformName);
                        setPlatformState("On", true);
                    }
                };
            }
        }

        /**
         * Time limit row. When time limits are off it asks for confirmation, enables them through
         * EnableTimeLimitsTask and then checks; when they are on it goes straight to
         * checkTimeLimitEnabled, whose success opens the time limit setup.
         */
        private final class TimeLimitOptionHolder extends OptionViewHolder {

            private TimeLimitOptionHolder(View itemView) {
                super(itemView);
            }

            @Override
            public View.OnClickListener createClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!timeLimitsEnabled) {
                            confirmEnableTimeLimits();
                        } else {
                            checkTimeLimitEnabled();
                        }

                    }
                };
            }

            /**
             * The given context builds the task and shows the error; confirmEnableTimeLimits
             * passes the activity itself. Success chains straight into checkTimeLimitEnabled, with
             * no second tap.
             */
            public void enableTimeLimits(Context context) {

                ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        AppLog.logDebug(TAG, "enableTimeLimits");
                        if (result != null && result)
                            checkTimeLimitEnabled();
                        else {
                            UiHelper.showConnectError(context);
                        }
                    }
                };

                Task<Boolean> task = new EnableTimeLimitsTask(context);
                task.setCallback(callback);
                executeTask(task);

            }

            /**
             * Cancel only dismisses; Continue dismisses first and then starts enableTimeLimits.
             */
            public void confirmEnableTimeLimits() {

                DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        enableTimeLimits(PlatformOptionsActivity.this);
                    }
                };

                DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };

                AlertDialogHelper.showAlertWithButtons(PlatformOptionsActivity.this, R.string.usage_enabletimelimits, R.string.usage_enabletimelimits_msg, R.string.continue_txt,
                        R.string.cancel, positiveClickListener, negativeClickListener);
            }
        }

        /**
         * Title row: createClickListener gives no listener.
         */
        private final class TitleHolder extends OptionViewHolder {
            private TitleHolder(View v) {
                super(v);
            }

            @Override
            public View.OnClickListener createClickListener() {
                return null;
            }
        }

        /**
         * Allow row: sets "On" directly, without the time limit check used by the off and
         * unmanaged rows.
         */
        private final class OnOptionHolder extends OptionViewHolder {
            private OnOptionHolder(View v) {
                super(v);
            }

            @Override
            public View.OnClickListener createClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlatformStateNoTimeLimit("On");
                    }
                };
            }
        }

        /**
         * Not-allow row: sets "Off", first asking to clear the time limit when this platform has a
         * positive one.
         */
        private final class OffOptionHolder extends OptionViewHolder {
            private OffOptionHolder(View v) {
                super(v);
            }

            @Override
            public View.OnClickListener createClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (timeLimitSetForPlatform) {
                            showClearConfirmation("Off");
                        } else {
                            setPlatformStateNoTimeLimit("Off");
                        }
                    }
                };
            }
        }

        /**
         * Same flow as the off row, with the "Unmanaged" state.
         */
        private final class UnmanagedOptionHolder extends OptionViewHolder {
            private UnmanagedOptionHolder(View v) {
                super(v);
            }

            @Override
            public View.OnClickListener createClickListener() {

                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (timeLimitSetForPlatform) {
                            showClearConfirmation("Unmanaged");
                        } else {
                            setPlatformStateNoTimeLimit("Unmanaged");
                        }
                    }
                };
            }
        }

        /**
         * Returns the list itself, not a copy, so a caller that changes it changes the rows.
         */
        public List<ListItem> getItems() {
            return items;
        }

        /**
         * Replaces the placeholder in the clear message with the display name of the target state.
         * Example: "Unmanaged", in any case, gives R.string.unmanaged; every other state, "Off"
         * included, gives R.string.notallowed.
         */
        public String getClearMessage(String state) {
            String msg = getString(R.string.cleartimelimit_msg);
            String placeHolder = getString(R.string.platformstate_replace);
            int platformState;


            if (state.equalsIgnoreCase("Unmanaged")) {
                platformState = R.string.unmanaged;
            } else {
                platformState = R.string.notallowed;
            }

            return msg.replace(placeHolder, PlatformOptionsActivity.this.getString(platformState));
        }

        /**
         * Continue runs clearTimeLimitAndSetState with the same state; Cancel dismisses and
         * nothing changes.
         */
        public void showClearConfirmation(final String state) {

            String msg = getClearMessage(state);

            DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    clearTimeLimitAndSetState(state);
                }
            };

            DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };

            AlertDialogHelper.showAlertWithMessage(PlatformOptionsActivity.this, R.string.cleartimelimit, msg, R.string.continue_txt,
                    R.string.cancel, positiveClickListener, negativeClickListener);
        }
    }

    /**
     * Runs SetPlatformStateTask for the state. showAlertAfter only travels through StateCallback
     * into finishWithResult, where for "On" it picks the added message over the allowed one.
     */
    private void setPlatformState(String state, boolean showAlertAfter) {
        Context context = getApplicationContext();
        StateCallback callback = new StateCallback(state, showAlertAfter);
        Task<Boolean> task = new SetPlatformStateTask(context, platformOptionHandler, state);
        task.setCallback(callback);
        executeTask(task);
    }

    /**
     * Holds the requested state and the flag until the task reports back; success finishes with
     * the matching message, and null or false shows a connection error.
     */
    private class StateCallback implements ResultCallback<Boolean> {

        private String state;
        private boolean setTimeLimit;

        StateCallback(String state, boolean setTimeLimit) {
            this.state = state;
            this.setTimeLimit = setTimeLimit;
        }

        @Override
        public void onResult(Boolean result) {
            if (result != null && result)
                finishWithResult(state, setTimeLimit);
            else {

                UiHelper.showConnectError(PlatformOptionsActivity.this.getApplicationContext());
            }
        }
    };

    /**
     * Runs CheckTimeLimitsTask with the option handler; only a true result moves on to
     * openTimeLimitSetup.
     */
    private void checkTimeLimitEnabled() {
        AppLog.logDebug(TAG, "handleSetTimeLimit");
        final Context context = getApplicationContext();

        ResultCallback<Boolean> callback =  new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result != null && result)
                    openTimeLimitSetup();
                else
                    UiHelper.showConnectError(context);
            }
        };

        Task<Boolean> task = new CheckTimeLimitsTask(context, platformOptionHandler);
        task.setCallback(callback);
        executeTask(task);


    }

    /**
     * Opens ConfirmActivity with the message, accent colour and fade animations, sets the same
     * intent as this activity's OK result, and finishes. setResult comes before finish, so the
     * caller receives RESULT_OK with these extras.
     */
    private void showConfirmationAndFinish(String msg) {
        AppLog.logDebug(TAG, "showConfirmationMsgAndFinish msg=" + msg);
        Intent confirmIntent = new Intent();
        confirmIntent.setClass(this, ConfirmActivity.class);
        confirmIntent.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", msg);
        confirmIntent.putExtra("com.telleria.circlehome.EXTRA_COLOR", accentColor);
        confirmIntent.putExtra("com.telleria.circlehome.EXTRA_INANIM", R.anim.fadein);
        confirmIntent.putExtra("com.telleria.circlehome.EXTRA_OUTANIM", R.anim.fadeout);
        setResult(Activity.RESULT_OK, confirmIntent);
        startActivity(confirmIntent);
        finish();
    }

    /**
     * Maps the state to a string resource, fills in the names and shows the result. Example:
     * ("Off", false) gives platformnotallowedforuser with the user and platform substituted.
     */
    private void finishWithResult(String state, boolean showAlertAfter) {

        String msg = getMessageText(getMessageResId(state, showAlertAfter));
        showConfirmationAndFinish(msg);
    }

    /**
     * Delegates to the time limit option, passing the application context and both platform
     * values.
     */
    private void openTimeLimitSetup() {
        AppLog.logDebug(TAG, "startSetTimeLimitActivity");
        timeLimitOption.broadcastPlatformOption(getApplicationContext(), platformName, platformId);
    }

    /**
     * Replaces the user placeholder with the profile name, and the platform placeholder with the
     * platform name or an empty string.
     */
    private String getMessageText(int msgId) {
        String msgStr = getString(msgId);

        String name = profile.getName();
        String replace = getString(R.string.textreplace_user);
        msgStr = msgStr.replace(replace, name);

        replace = getString(R.string.textreplace_platform);

        msgStr = msgStr.replace(replace, platformName == null ? "" : platformName);

        return msgStr;
    }

    /**
     * "Unmanaged" must match exactly, while "Off" and "On" match ignoring case; null, empty and
     * any other state give R.string.empty. Example: ("on", true) gives platformedaddedforuser,
     * ("on", false) gives platformallowedforuser, and ("unmanaged", false) gives the empty
     * resource.
     */
    private int getMessageResId(String state, boolean showAlertAfter) {

        if (!Validation.isNotEmpty(state)) {
            AppLog.logDebug(TAG, "getMsgResId state null/empty");
            return R.string.empty;
        }
        if ("Unmanaged".equals(state)) {
            return R.string.platformunmanagedforuser;
        } else if ("Off".equalsIgnoreCase(state)) {
            return R.string.platformnotallowedforuser;
        } else if ("On".equalsIgnoreCase(state)) {
            if (showAlertAfter) {
                return R.string.platformedaddedforuser;
            } else {
                return R.string.platformallowedforuser;
            }
        } else {
            AppLog.logWarning(TAG, "getMsgResId invalid state=" + state);
            return R.string.empty;
        }

    }

    /**
     * Used by the allow, not-allow and unmanaged rows, whose confirmation takes the non-add
     * message.
     */
    private void setPlatformStateNoTimeLimit(String state) {
        setPlatformState(state, false);
    }
}
