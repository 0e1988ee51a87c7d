/*
 * Lets the user push tonight's bedtime back by a chosen number of minutes and send that delay as a
 * reward. onCreate saves the profile's off-time rewards map in CacheMediator and fills a number
 * picker whose index maps to delay minutes. Each picker change updates selectedDelayMinutes, the
 * bedtime label and the send button. Sending writes a one-entry reward list for tonight's bedtime
 * id into a copy of the map, stores it on the profile and runs SyncFlexOffTimesTask. Success opens
 * RewardSentActivity, while a failed send or back navigation puts the saved map back on the
 * profile.
 */
package com.telleria.circlehome.ui.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import app.ui.bottomsheet.Task;
import sync.task.SyncFlexOffTimesTask;

public class RewardLateBedTimeActivity extends ToolbarActivity {
    private static final String TAG = RewardLateBedTimeActivity.class.getName();

	/**
	 * Origin class name from the intent extra, may be null; it is only passed on to
	 * RewardSentActivity.
	 */
	private String originActivity;
	
	/**
	 * Picker value to delay minutes, filled in onCreate; the picker minimum is 0, so a picker
	 * value is also an index into the generated reward values.
	 */
	private HashMap<Integer, Integer> minutesByPickerIndex;
	/**
	 * Working copy of the profile's map, so edits stay off the profile until the send click calls
	 * setOffTimeRewardsMap.
	 */
	private HashMap<Integer, List<OffTimeRewardInfo>> offTimeRewardsMap;

	/**
	 * Zero until the picker moves; the send button is enabled only while this is greater than
	 * zero.
	 */
	private int selectedDelayMinutes;

    private ConstraintLayout bedTimeContainer;
    private TextView bedTimeInitialText;
    private TextView bedTimeDetailText;
    private ImageView bedTimeIcon;
	
	private Button sendRewardButton;
	/**
	 * Null until the first send click; onBackPressed asks it whether a running task consumes the
	 * back press.
	 */
	private QueueTaskRunner sendTask;

	/**
	 * bC must already include the selected delay. With no bedtime tonight (bT null), or when the
	 * delay equals the whole bedtime duration, the label switches to the no-bedtime text.
	 */
	private String buildBedTimeLabel(BedTimeInfo bT, Calendar bC) {
		String timeStamp = UiHelper.formatTimeStamp(bC, getApplicationContext());
		String leadText = "";

		if (bT == null || selectedDelayMinutes == (bT.getDurationMinutes())) { //when the duration is maxed, show "no bedtime tonight" without lead text
			timeStamp = getString(R.string.nobedtimetonight);
		} else {
			leadText = getString(R.string.rewardlatebedtimetonightat);
		}

		// With no lead text the result still begins with one space, for example " " followed by
		// the no-bedtime text.
		return leadText + " " + timeStamp;
	}

	/**
	 * Rolls the profile back to the map saved in onCreate, then shows the connection error; this
	 * screen stays open, so the user can send again.
	 */
	private void onSendFailed() {
		Context c = this.getApplicationContext();
		restoreProfileSettings();

		UiHelper.showConnectError(c);
	}

	/**
	 * This activity is not finished here; the reward count extra is fixed at 1, which picks the
	 * singular message on the next screen.
	 */
	private void openRewardSent() {
		Context c = this.getApplicationContext();
	    AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.LATE_BEDTIME_REWARD, c);
		Intent i = new Intent();
		i.setClass(c, RewardSentActivity.class);

		if (originActivity != null)
			i.putExtra("com.telleria.circlehome.EXTRA_ORIGINACTIVITY", originActivity);

		i.putExtra("com.telleria.circlehome.EXTRA_REWARDSSENT", 1);
		i.putExtra("com.telleria.circlehome.EXTRA_INANIM", R.anim.fadein);
		i.putExtra("com.telleria.circlehome.EXTRA_OUTANIM", R.anim.fadeout);
		startActivity(i);
	}

	/**
	 * Undoes the setOffTimeRewardsMap made by the send click, using the map that onCreate stored
	 * in CacheMediator; it relies on onCreate having stored that map first.
	 */
	private void restoreProfileSettings() {
		AppLog.logDebug(TAG, "restoreProfileSettings");
		CircleProfile profile = CircleProfile.getEditableInstance(this.getApplicationContext());
		profile.setOffTimeRewardsMap(CacheMediator.getInstance().getCachedOffTimeRewardsMap());
	}

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rewardlatebedtime;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.latebedtime));
        // Calls the superclass back handling directly, so this path skips the running-task check
        // and the profile restore in this class's onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardLateBedTimeActivity.super.onBackPressed();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
    	AppLog.logDebug(TAG, "onBackPressed");
    	// While the runner reports the back press as handled, the screen stays and the profile is
    	// left as the send click set it.
    	if (sendTask != null && sendTask.handleBackPressed()) {
    		AppLog.logDebug(TAG, "onBackPressed ignoring, task running");
    		return;
    	}
    	super.onBackPressed();
    	
    	// The restore runs after super.onBackPressed, and finish is then called explicitly.
    	restoreProfileSettings();
    	finish(); 
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			originActivity = extras.getString("com.telleria.circlehome.EXTRA_ORIGINACTIVITY");
		
		final CircleProfile profile = CircleProfile.getEditableInstance(this);
		// Saved before any edit so that restoreProfileSettings can undo a failed or abandoned
		// send.
		CacheMediator.getInstance().setCachedOffTimeRewardsMap(
				profile.getOffTimeRewardsMap()
		);

		View includeLateBedTime = findViewById(R.id.lateBedTimeHeader);
		ImageView imgIconReward = (ImageView)includeLateBedTime.findViewById(R.id.imgIconReward);
		TextView txtRewardSummaryInstructions = (TextView)includeLateBedTime.findViewById(R.id.txtRewardSummaryInstructions);
		imgIconReward.setImageResource(R.drawable.ic_reward_header_bedtime);

		offTimeRewardsMap = new HashMap<>(profile.getOffTimeRewardsMap());
		selectedDelayMinutes = 0;

		bedTimeContainer = (ConstraintLayout) findViewById(R.id.bedtimerewardprofiledetailscontainer);

		ConstraintLayout listItem = (ConstraintLayout) bedTimeContainer.findViewById(R.id.listitem);

		listItem.setBackground(null);

		final TextView title = (TextView) listItem.findViewById(R.id.label);
		title.setText(R.string.bedtime);

		TextView subtitle = (TextView) listItem.findViewById(com.tornevan.circle.R.id.description);
		subtitle.setVisibility(View.GONE);

		View separator = bedTimeContainer.findViewById(R.id.separator);
		separator.setVisibility(View.VISIBLE);

		final ImageView chevron = (ImageView) bedTimeContainer.findViewById(R.id.action);  // the action icon is the expand/collapse chevron
		chevron.setImageResource(R.drawable.ic_chevron_closed);
		// Passing true gives the same rotation the container click applies when it shows the
		// picker.
		UiHelper.rotateChevron(chevron, true);
		chevron.setVisibility(View.VISIBLE);

		bedTimeDetailText = (TextView) bedTimeContainer.findViewById(R.id.detail);
		bedTimeDetailText.setVisibility(View.VISIBLE);
		bedTimeDetailText.setTextColor(getResources().getColor(R.color.text_over_light));

		bedTimeIcon = (ImageView) bedTimeContainer.findViewById(com.tornevan.circle.R.id.icon);
		bedTimeInitialText = (TextView) bedTimeContainer.findViewById(R.id.initial);
		bedTimeInitialText.setVisibility(View.GONE);

		String instructions = getResources().getString(
				R.string.rewardcreatetypebedtimeinstructions);
		String userPlaceholder = getResources().getString(R.string.textreplace_user);
		String name = profile.getName();
		// A null name becomes empty because String.replace throws on a null replacement.
		if (name == null) {
			AppLog.logWarning(TAG, "Name expected, got null");
			name = "";
		}
		txtRewardSummaryInstructions.setText(
				instructions.replace(userPlaceholder, name)
		);

		sendRewardButton = (Button) findViewById(R.id.btnRewardLateBedTimeSend);
		sendRewardButton.setEnabled(false);
		sendRewardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rejects clicks while the button is disabled, meaning no positive delay has been
				// chosen.
				boolean isEnabled = sendRewardButton.isEnabled();
				if (!isEnabled) {
					AppLog.logDebug(TAG, "mBtnSend onClick disabled");
					return;
				}

				// Tonight's bedtime is read again at click time; if there is none, the map is
				// stored and synced unchanged.
				BedTimeInfo bedTimeInfoTonight = profile.getBedTimeInfoTonight();
				if (bedTimeInfoTonight != null) {
					int bI = bedTimeInfoTonight.getId();
					OffTimeRewardInfo oTR =
							new OffTimeRewardInfo(bI, selectedDelayMinutes, "0");
					List<OffTimeRewardInfo> o = new ArrayList<>();
					o.add(oTR);
					// put replaces any earlier list for this bedtime id, so each bedtime keeps a
					// single reward entry per send.
					offTimeRewardsMap.put(bI, o);
				} else {
					AppLog.logDebug(TAG, "No BedTime Set today");
				}

				// The profile is changed before the sync runs; a false result restores the saved
				// map through onSendFailed.
				profile.setOffTimeRewardsMap(offTimeRewardsMap);

				Context ctx = getApplicationContext();
				Task<Boolean> bedTimeRewardTask = new SyncFlexOffTimesTask(ctx);
				bedTimeRewardTask.setCallback(new ResultCallback<Boolean>() {
					@Override
					public void onResult(Boolean result) {
						AppLog.logDebug(TAG, "bedTimeRewardTask handleResult=" + result);
						if (result) {
							openRewardSent();
						} else {
							onSendFailed();
						}
					}
				});

				// A new runner is created for each click and kept in a field so that onBackPressed
				// can consult it.
				sendTask = new QueueTaskRunner();
				sendTask.addTask(bedTimeRewardTask);
				sendTask.executeForActivity(RewardLateBedTimeActivity.this);
			}
		});

		BedTimeInfo tonightInfo = profile.getBedTimeInfoTonight();
		// Highest picker index; with no bedtime tonight it is 0, so the picker offers a single
		// entry.
		int pickMax = tonightInfo == null ? 0 : UiHelper.getBedTimeIndex(tonightInfo.getDurationMinutes());

		final NumberPicker picker = (NumberPicker)findViewById(R.id.npRewardLateBedTime);
		picker.setMinValue(0);
		picker.setMaxValue(pickMax);

		// NumberPicker needs at least pickMax + 1 displayed values for the range 0 to pickMax, or
		// setDisplayedValues throws.
		ArrayList<String> bedTimeLabels = UiHelper.generateBedTimeDisplayValues(0, pickMax, profile.getBedTimeCalendarObjectTonight(), getApplicationContext());
		String[] values = new String[bedTimeLabels.size()];
		bedTimeLabels.toArray(values);
		picker.setDisplayedValues(values);
		picker.setWrapSelectorWheel(true);

		Integer[] bedTImeRewardValues = UiHelper.generateBedTimeRewardValues(0, pickMax, profile.getBedTimeCalendarObjectTonight());

		minutesByPickerIndex = new HashMap<>();

		// Key i is picker value i, so for example picker value 3 maps to bedTImeRewardValues[3].
		for (int i = 0; i < bedTImeRewardValues.length; i++) {
			int reward = bedTImeRewardValues[i];
			minutesByPickerIndex.put(i, reward);
		}

		bedTimeContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int visibility = picker.getVisibility();


				// The picker toggles between VISIBLE and INVISIBLE, and the chevron rotates to
				// match; any other visibility value is set back unchanged.
				switch(visibility) {
					case View.VISIBLE:
						UiHelper.rotateChevron(chevron, false);

						visibility = View.INVISIBLE;
						break;
					case View.INVISIBLE:
						UiHelper.rotateChevron(chevron, true);

						visibility = View.VISIBLE;
						break;
				}

				picker.setVisibility(visibility);
			}
		});

		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The displayed values can be indexed by newVal directly because the picker
				// minimum is 0.
				String text = picker.getDisplayedValues()[newVal];
				// The first and last labels are announced alone, and the others are prefixed with
				// the bedtime-tonight text.
				if (newVal == 0 || newVal == picker.getDisplayedValues().length - 1) {
					picker.announceForAccessibility(text);
				} else {
					picker.announceForAccessibility(getString(R.string.access_bedtimetonight) + " " + text);
				}

				BedTimeInfo bedTimeInfoTonight = profile.getBedTimeInfoTonight();
				selectedDelayMinutes = minutesByPickerIndex.get(newVal);

				Context applicationContext = getApplicationContext();
				CircleProfile circleProfile = CircleProfile.getEditableInstance(applicationContext);

				// A copy is used so tonight's calendar is not shifted; for example 21:00 plus a
				// 30-minute delay gives 21:30 for the label.
				Calendar tmp = new GregorianCalendar();
				tmp.setTimeInMillis(circleProfile.getBedTimeCalendarObjectTonight().getTimeInMillis());
				tmp.add(Calendar.MINUTE, selectedDelayMinutes);

				String formattedBedTimeText = buildBedTimeLabel(bedTimeInfoTonight, tmp);

				bedTimeDetailText.setText(formattedBedTimeText);

				// A positive delay highlights the label and enables send; a delay of 0 restores
				// the normal colour and disables send.
				if (selectedDelayMinutes > 0) {
					bedTimeDetailText.setTextColor(applicationContext.getResources().getColor(R.color.secondary));
					sendRewardButton.setEnabled(true);
					String title = CircleProfile.getEditableInstance(applicationContext).getName();

                    AccessibilityHelper.setDescription(sendRewardButton, getString(R.string.access_sendreward) + " " + title);
				} else {
					bedTimeDetailText.setTextColor(applicationContext.getResources().getColor(R.color.text_over_light));
					sendRewardButton.setEnabled(false);
				}
			}
		});

		// Blocks focus on the picker's inner children, so the user changes the value by scrolling
		// rather than typing.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	protected void onResume() {
        AppLog.logDebug(TAG, "onResume");
		super.onResume();
		
		final CircleProfile profile = CircleProfile.getEditableInstance(this);

		bedTimeIcon.setImageResource(R.drawable.ic_bedtime);
		bedTimeContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bedTimeContainer.setClickable(true);

		BedTimeInfo tmp = profile.getBedTimeInfoTonight();
		Calendar timeInfo = profile.getBedTimeCalendarObjectTonight();
		// Built from tonight's unshifted bedtime, so on resume the label shows the bedtime without
		// any delay added.
		String formattedBedTimeText = buildBedTimeLabel(tmp, timeInfo);

		bedTimeDetailText.setText(formattedBedTimeText);
	}
}
