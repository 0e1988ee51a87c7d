/*
 * A screen where the user picks the weekend days with seven toggle buttons and saves them into the
 * editable profile. onCreate loads the saved weekend days, or falls back to Sunday and Saturday,
 * and wires the toggles. Toggling edits only weekendDays. handleSave picks one of three paths:
 * confirm removing the weekend, offer to copy weekday limits, or save directly. Each confirmed
 * path, and declining the copy, ends in saveWeekendSettings. It derives the weekdays as the
 * complement of the weekend, writes both strings and runs LimitSaveTask; success finishes with
 * RESULT_OK, and anything else shows a connection error.
 */
package com.telleria.circlehome.ui.timelimits;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.DaysInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.DayToggleHelper;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import app.ui.bottomsheet.Task;

import limits.LimitSaveTask;

public class SetWeekendDaysActivity extends ToolbarActivity {
	protected static final String TAG = SetWeekendDaysActivity.class.getCanonicalName();
	private CircleProfile profile;
	/**
	 * Weekend string as saved when the screen opened; handleSave treats an empty value as "never
	 * set before".
	 */
	private String weekendString;
	private Button saveButton;
	/**
	 * Edited by the toggles; weekdayDays is recomputed from it as its complement at save time.
	 */
	private DaysInfo weekendDays;
	private DaysInfo weekdayDays;
	/**
	 * Copy of the time-limit list taken before any edit. The later in-place removals and additions
	 * do not change this list, though the elements are shared.
	 */
	private List<TimeLimitInfo> originalTimeLimits;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_setweekenddays;
	}

	/**
	 * Runner of the latest save; null until the first save, checked on back press.
	 */
	private QueueTaskRunner pendingTask;

	@Override
	protected void initViews() {
		applyToolbarConfig(new ToolbarConfig()
				.setTitleRes(R.string.setweekend));
		backButton.setOnClickListener(this::onBackClick);
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void onSaveClick(View v) {
		handleSave();
	}

	/**
	 * Turns the Save button on after any change, then round-trips the weekend days through a
	 * seven-slot array updated by DayToggleHelper.
	 */
	private void onDayToggled(CompoundButton buttonView, boolean isChecked) {
		setSaveEnabled(true);
		boolean[] daysArr = new boolean[7];
		weekendDays.getApplicableDays(daysArr);
		daysArr = DayToggleHelper.updateDayState(getApplicationContext(), daysArr, buttonView, isChecked);
		weekendDays.setApplicableDays(daysArr);
		AppLog.logDebug(TAG, "daysStr=" + weekendDays.getDaysString());
	}

	/**
	 * A null result counts as failure, just like false.
	 */
	private void onSaveFinished(Context context, Boolean result) {
		if(result != null && result) {
			setResult(RESULT_OK);
			finish();
		}
		else
			UiHelper.showConnectError(context);
	}

	@Override
	public void onBackPressed() {
		// While a save is running, back is handed to the runner and the screen stays open.
		if (cancelPendingTask()) return;
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String logTag = "onCreate";
		AppLog.logDebug(TAG, logTag);
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		profile = CircleProfile.getEditableInstance(context);
		weekendString = profile.getWeekendString();
		List<TimeLimitInfo> timeLimits = CircleProfile.getEditableInstance(context).getTimeLimitsList();
		if (timeLimits == null) {
			timeLimits = new ArrayList<TimeLimitInfo>();
		}
		// The copy is made even when the profile has no list, so originalTimeLimits is never null.
		originalTimeLimits = new ArrayList<TimeLimitInfo>(timeLimits);

		saveButton = findViewById(R.id.btnSaveWeekend);
		AccessibilityHelper.setDescription(saveButton, getString(R.string.access_savechanges));
		saveButton.setOnClickListener(this::onSaveClick);

		ToggleButton mondayButton = findViewById(R.id.monday_button);
		ToggleButton tuesdayButton = findViewById(R.id.tuesday_button);
		ToggleButton wednesdayButton = findViewById(R.id.wednesday_button);
		ToggleButton thursdayButton = findViewById(R.id.thursday_button);
		ToggleButton fridayButton = findViewById(R.id.friday_button);
		ToggleButton saturdayButton = findViewById(R.id.saturday_button);
		ToggleButton sundayButton = findViewById(R.id.sunday_button);

		String weekendDaysStr = profile.getWeekendString();
		weekendDays = new DaysInfo();
		weekdayDays = new DaysInfo();
		weekendDays.setApplicableDays(weekendDaysStr);
		boolean enableIt = false;
		int weekenCount = weekendDays.getApplicableDayCount();
		// Zero saved weekend days means none are set, so slots 0 (Sunday) and 6 (Saturday) become
		// the weekend. Save is enabled so the default can be stored without touching a toggle.
		if (weekenCount <= 0) {
			//set weekend to sat/sun, weekdays monFri if we have no weekend setting yet
			AppLog.logDebug(TAG, logTag + " using default weekend days");
			enableIt = true;
			boolean[] daysArr = new boolean[7];
			weekendDays.getApplicableDays(daysArr);
			daysArr[6] = true;
			daysArr[0] = true;
			weekendDays.setApplicableDays(daysArr);
			weekdayDays.getApplicableDays(daysArr);
			daysArr[6] = false;
			daysArr[0] = false;
			weekdayDays.setApplicableDays(daysArr);
		} else {
			//do not enable button until user changes setting
			AppLog.logDebug(TAG, logTag + " using saved weekend days");
			// Saved days are shown with Save disabled until a toggle changes.
			syncWeekdaysFromWeekend();
		}
		AppLog.logDebug(TAG, logTag + " weekday: " + weekdayDays.getDaysString());
		AppLog.logDebug(TAG, logTag + " weekend: " + weekendDays.getDaysString());
		// Sunday comes first so that array index 0 is Sunday and 6 is Saturday, matching the
		// default above.
		ToggleButton[] buttonList = new ToggleButton[]{
				sundayButton, mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton};
		CompoundButton.OnCheckedChangeListener listener = this::onDayToggled;
		for (ToggleButton button : buttonList) {
			button.setOnCheckedChangeListener(listener);
		}
		boolean[] daysArr = new boolean[7];
		weekendDays.getApplicableDays(daysArr);
		DayToggleHelper.setupToggleButtons(context, buttonList, daysArr);
		setSaveEnabled(enableIt);
	}

	/**
	 * The removal path clears the weekend, drops weekend limits and saves. The save recomputes
	 * weekdays as all seven days, which matches the string set here.
	 */
	private void onRemoveConfirmed(DialogInterface dialog, int which) {
		weekdayDays.setApplicableDays("0123456");
		weekendDays.setApplicableDays("");
		removeWeekendTimeLimits();
		saveWeekendSettings();
		dialog.dismiss();
	}

	private static void onRemoveCancelled(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Existing weekend limits are removed before the weekday ones are copied, so applying twice
	 * does not leave duplicates.
	 */
	private void onApplyConfirmed(DialogInterface dialog, int which) {
		removeWeekendTimeLimits();
		addWeekendTimeLimits();
		saveWeekendSettings();
		dialog.dismiss();
	}

	/**
	 * Declining still saves the new days, just without copying any limits.
	 */
	private void onApplyCancelled(DialogInterface dialog, int which) {
		saveWeekendSettings();
		dialog.dismiss();
	}

	/**
	 * Drops entries whose day string is "weekend", in any case. The iterator's remove allows
	 * deleting while looping, and a null list is left alone.
	 */
	private void removeWeekendTimeLimits() {
		Context context = getApplicationContext();
		CircleProfile profile = CircleProfile.getEditableInstance(context);
		List<TimeLimitInfo> timeLimits = profile.getTimeLimitsList();
		if (timeLimits != null) {
			ListIterator<TimeLimitInfo> ltimeLimits = timeLimits.listIterator();
			while (ltimeLimits.hasNext()) {
				TimeLimitInfo info = ltimeLimits.next();
				if (info.getTimeLimitDaysStr().equalsIgnoreCase("weekend")) {
					ltimeLimits.remove();
				}
			}
		}
	}

	private void setSaveEnabled(boolean enableIt) {
		saveButton.setEnabled(enableIt);
	}

	/**
	 * Each weekday slot is the inverse of the weekend slot. For example, a weekend of Sunday and
	 * Saturday (0 and 6) gives weekdays 1 to 5.
	 */
	private void syncWeekdaysFromWeekend() {
		boolean[] weekendDaysArr = new boolean[7];
		boolean[] weekdayDaysArr = new boolean[7];
		weekendDays.getApplicableDays(weekendDaysArr);
		for (int i=0; i<weekdayDaysArr.length; i++) {
			weekdayDaysArr[i] = !weekendDaysArr[i];
		}
		weekdayDays.setApplicableDays(weekdayDaysArr);
	}

	/**
	 * The weekdays are resynced first, so any weekday value set earlier is replaced by the
	 * complement of the weekend.
	 */
	private void saveWeekendSettings() {
		Context context = getApplicationContext();
		CircleProfile profile = CircleProfile.getEditableInstance(context);
		syncWeekdaysFromWeekend();
		String weekendDaysStr = weekendDays.getDaysString();
		String weekdayDaysStr = weekdayDays.getDaysString();
		AppLog.logDebug(TAG, "setWeekendTimeLimits weekdayDays" + weekdayDaysStr
				+ ", setWeekendTimeLimits weekendDays" + weekendDaysStr);
		profile.setTimeLimitWeekdayString(weekdayDaysStr);
		profile.setTimeLimitWeekendString(weekendDaysStr);
		// The task gets the edited profile together with the weekend string and limit list
		// captured at onCreate.
		Task<Boolean> task = new LimitSaveTask(context, profile, weekendString, originalTimeLimits);
		task.setCallback(result -> onSaveFinished(context, result));
		// The previous runner is cancelled and replaced; the new one runs the task.
		if (pendingTask != null) pendingTask.cancelTasks();
		pendingTask = new QueueTaskRunner();
		CircleUtils.attachPresenters(this, pendingTask, task);
	}

	private void showRemoveWeekendDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		alertDialogBuilder.setTitle(getString(R.string.areyousure));
		alertDialogBuilder.setMessage(getString(R.string.removetimelimitsweekend_msg));
		alertDialogBuilder.setPositiveButton(getString(R.string.yes), this::onRemoveConfirmed);
		alertDialogBuilder.setNegativeButton(getString(R.string.no), SetWeekendDaysActivity::onRemoveCancelled);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showApplyWeekendDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		alertDialogBuilder.setTitle(getString(R.string.applytimelimitsweekend));
		alertDialogBuilder.setPositiveButton(getString(R.string.yes), this::onApplyConfirmed);
		alertDialogBuilder.setNegativeButton(getString(R.string.no), this::onApplyCancelled);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Adds a copy of each "weekdays" limit, relabelled "weekend". ListIterator.add inserts before
	 * the cursor, so next() never returns a new copy and the loop does not copy it again.
	 */
	private void addWeekendTimeLimits() {
		Context context = getApplicationContext();
		CircleProfile profile = CircleProfile.getEditableInstance(context);
		List<TimeLimitInfo> timeLimits = profile.getTimeLimitsList();
		ListIterator<TimeLimitInfo> ltimeLimits =  timeLimits.listIterator();
		while (ltimeLimits.hasNext()) {
			TimeLimitInfo info = ltimeLimits.next();
			if (info.getTimeLimitDaysStr().equalsIgnoreCase("weekdays")) {
				TimeLimitInfo copy = new TimeLimitInfo(info);
				copy.setTimeLimitDaysStr("weekend");
				ltimeLimits.add(copy);
			}
		}
	}

	/**
	 * Returns true only when a runner exists and is still running.
	 */
	private boolean cancelPendingTask() {
		if (pendingTask != null && pendingTask.isRunning()) {
			pendingTask.handleBackPressed();
			return true;
		}
		return false;
	}

	/**
	 * Weekend day count of 0 or 7 leads to the remove dialog, because 7 leaves no weekdays.
	 */
	private void handleSave() {
		AppLog.logDebug(TAG, "handleSave");
		int weekendCount = weekendDays.getApplicableDayCount();
		AppLog.logDebug(TAG, "weekendDays=" + weekendCount);
		if (weekendCount <= 0 || weekendCount >= 7) {
			showRemoveWeekendDialog();
		} else {
			// When limits exist and no weekend was saved before, the user is asked whether to copy
			// the weekday limits. For example, with 3 limits and an empty weekendString the apply
			// dialog opens, otherwise the save runs at once.
			int timeLimitCount = profile.getTimeLimitCount();
			//if not set before, and using new days, then we want to apply
			// the settings from weekdays
			if(timeLimitCount > 0 && weekendString.equalsIgnoreCase("")) {
				showApplyWeekendDialog();
			} else {
				saveWeekendSettings();
			}
		}
	}
}
