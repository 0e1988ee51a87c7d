package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TimePicker
import android.widget.Toast
import android.widget.ToggleButton
import app.binding.DayTimePickersItemBinding
import app.control.AsyncCallback
import com.telleria.circlehome.Constants
import com.telleria.circlehome.model.BedTimeInfo
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.repositories.BedTimeRepository
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import java.util.Calendar
import java.util.Locale

/**
 * Edits one bed time of the editable profile, the weeknight one or the weekend one: when it
 * starts, when the child is awake again, and the nights it applies to. BedTimeSummaryActivity
 * starts it with these extras: EXTRA_MESSAGE (the title), EXTRA_ISWEEKDAY (which bed time is
 * edited), EXTRA_ENABLESAVE (whether Save may be pressed before anything has changed), and both
 * bed times as EXTRA_BEDTIME_WEEKDAY and EXTRA_BEDTIME_WEEKEND.
 * Save stores the bed time on the server; on success the screen ends with RESULT_OK. The summary
 * reloads its data whatever the result.
 */
class BedTimeDetailsActivity : ToolbarActivity() {

    private lateinit var binding: DayTimePickersItemBinding
    private lateinit var bedTimePicker: TimePicker
    private lateinit var awakeTimePicker: TimePicker
    private lateinit var dayToggles: Array<ToggleButton>

    private var isWeekday = true
    private var titleText: String? = null
    private lateinit var bedTimeInfo: BedTimeInfo

    override fun getLayoutResId(): Int = R.layout.item_collapsible_daytimepickers

    override fun createContentView(): View {
        binding = DayTimePickersItemBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        titleText = intent.getStringExtra("com.telleria.circlehome.EXTRA_MESSAGE")
        val config = ToolbarConfig()
        if (titleText != null) config.setTitleText(titleText) else config.setTitleRes(R.string.bedtime)
        applyToolbarConfig(config)
        backButton.setOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = applicationContext
        isWeekday = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_ISWEEKDAY", true)
        val enableSave = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_ENABLESAVE", false)

        // The edits go to a copy, so the summary's objects only change through a successful save.
        val key = if (isWeekday) "com.telleria.circlehome.EXTRA_BEDTIME_WEEKDAY"
        else "com.telleria.circlehome.EXTRA_BEDTIME_WEEKEND"
        val given = intent.getSerializableExtra(key) as BedTimeInfo?
        val profile = CircleProfile.getEditableInstance(ctx)
        bedTimeInfo = BedTimeInfo(
            given ?: if (isWeekday) profile.getDefaultBedTimeInfoWeekday(ctx)
            else profile.getDefaultBedTimeInfoWeekend(ctx)
        )
        AppLog.logDebug(TAG, "onCreate isWeekday=$isWeekday bedTime=$bedTimeInfo")

        val root = binding.root
        bedTimePicker = root.findViewById(R.id.tpStartTime)
        awakeTimePicker = root.findViewById(R.id.tpEndTime)
        binding.txtStartTimeLabel.setText(R.string.bedtime)
        binding.txtEndTimeLabel.setText(R.string.awake)
        // Deleting and the optional settings belong to other uses of this layout.
        binding.btnDelete.visibility = View.GONE
        binding.optionalSettings.root.visibility = View.GONE

        setPickerTime(bedTimePicker, bedTimeInfo.bedTimeCalendarObject)
        setPickerTime(awakeTimePicker, bedTimeInfo.awakeTimeCalendarObject)

        val days = binding.daysofweekcontainer
        // Sunday first, the same order as the bed time's applicable days.
        dayToggles = arrayOf(
            days.toggleSun, days.toggleMon, days.toggleTue, days.toggleWed,
            days.toggleThu, days.toggleFri, days.toggleSat
        )
        val applicable = BooleanArray(7)
        bedTimeInfo.getApplicableDays(applicable)
        for (i in dayToggles.indices) {
            dayToggles[i].isChecked = applicable[i]
        }

        binding.saveButton.isEnabled = enableSave
        val changeListener = TimePicker.OnTimeChangedListener { _, _, _ -> onChanged() }
        bedTimePicker.setOnTimeChangedListener(changeListener)
        awakeTimePicker.setOnTimeChangedListener(changeListener)
        val toggleListener = CompoundButton.OnCheckedChangeListener { _, _ -> onChanged() }
        dayToggles.forEach { it.setOnCheckedChangeListener(toggleListener) }
        binding.saveButton.setOnClickListener { save() }
    }

    private fun onChanged() {
        binding.saveButton.isEnabled = true
    }

    /** The minute wheel holds an index into Constants.minuteLabels (quarter hours), not the minute. */
    @Suppress("DEPRECATION")
    private fun setPickerTime(picker: TimePicker, cal: Calendar) {
        picker.currentHour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        picker.currentMinute = if (UiHelper.isFeatureDisabled(applicationContext)) minute
        else UiHelper.getQuarterHourIndex(minute)
    }

    @Suppress("DEPRECATION")
    private fun pickerTimeString(picker: TimePicker): String = String.format(Locale.US, "%02d:%02d",
        picker.currentHour, if (UiHelper.isFeatureDisabled(applicationContext)) picker.currentMinute
        else Constants.minuteLabels[picker.currentMinute].toInt())

    private fun save() {
        val ctx = applicationContext
        bedTimeInfo.setBedTime(pickerTimeString(bedTimePicker))
        bedTimeInfo.setAwakeTime(pickerTimeString(awakeTimePicker))
        val applicable = BooleanArray(7) { dayToggles[it].isChecked }
        bedTimeInfo.setApplicableDays(applicable)
        // A bed time with no nights left applies to nothing, so it is saved as turned off.
        bedTimeInfo.isEnabled = applicable.any { it }

        val profile = CircleProfile.getEditableInstance(ctx)
        binding.saveButton.isEnabled = false
        BedTimeRepository.updateBedTimeState(ctx, profile.pidAsInt, bedTimeInfo,
            object : AsyncCallback<Int>() {
                override fun onSuccess(result: Int) {
                    runOnUiThread {
                        if (isWeekday) {
                            profile.bedTimeInfoWeekday = bedTimeInfo
                        } else {
                            profile.bedTimeInfoWeekend = bedTimeInfo
                        }
                        setResult(RESULT_OK)
                        finish()
                    }
                }

                override fun onError(exception: Throwable) {
                    AppLog.logDebug(TAG, "updateBedTimeState failed: ${exception.message}")
                    runOnUiThread {
                        binding.saveButton.isEnabled = true
                        Toast.makeText(ctx, R.string.cantconnecttocircle, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    companion object {
        private val TAG = BedTimeDetailsActivity::class.java.canonicalName
    }
}
