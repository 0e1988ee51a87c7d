/*
 * Toolbar screen base with two collapsible time pickers, one for a start time and one for an end
 * time, each opened by tapping its row. A tap on either row collapses the other picker and flips
 * the tapped one between shown and hidden, rotating each row's chevron to match, so after any tap
 * at most one picker is open. Subclasses may set editText so the keyboard is hidden on each
 * toggle.
 */
package com.telleria.circlehome.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.core.widget.NestedScrollView;

import com.tornevan.circle.R;

public abstract class TimePickerActivity extends ToolbarActivity {
    protected NestedScrollView scrollView;
    protected ImageView startChevron;
    protected ImageView endChevron;
    protected AccessibleTimePicker startTimePicker;
    protected AccessibleTimePicker endTimePicker;
    protected RelativeLayout startTimeRow;
    protected RelativeLayout endTimeRow;
    /**
     * Null unless a subclass sets it; when set, its keyboard is hidden on every row tap.
     */
    protected EditText editText;

    protected View.OnClickListener rowClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollView = findViewById(R.id.scroll_view);
        startChevron = findViewById(R.id.imgStartChevron);
        endChevron = findViewById(R.id.imgEndChevron);
        startTimePicker = findViewById(R.id.tpStartTime);
        endTimePicker = findViewById(R.id.tpEndTime);
        startTimeRow = findViewById(R.id.trStartTime);
        endTimeRow = findViewById(R.id.trEndTime);

        rowClickListener = (view) -> toggleTimePicker(view);

        startTimeRow.setOnClickListener(rowClickListener);
        endTimeRow.setOnClickListener(rowClickListener);

    }

    private void toggleTimePicker(View view) {
        if (editText != null) {
            UiHelper.hideKeyboard(view.getContext(), editText);
        }

        TimePicker pickerToToggle;
        ImageView chevronToToggle;
        // Any view other than the start row is treated as the end row, and the opposite picker is
        // always collapsed first.
        if (view.getId() == startTimeRow.getId()) {
            endTimePicker.setVisibility(View.GONE);
            UiHelper.rotateChevron(endChevron, false);

            pickerToToggle = startTimePicker;
            chevronToToggle = startChevron;
        } else {
            startTimePicker.setVisibility(View.GONE);
            UiHelper.rotateChevron(startChevron, false);

            pickerToToggle = endTimePicker;
            chevronToToggle = endChevron;
        }

        // For example, tapping the start row while its picker is open hides the picker and resets
        // its chevron; tapping again shows it and rotates the chevron.
        if (pickerToToggle.getVisibility() == View.VISIBLE) {
            pickerToToggle.setVisibility(View.GONE);
            UiHelper.rotateChevron(chevronToToggle, false);

        } else {
            pickerToToggle.setVisibility(View.VISIBLE);
            UiHelper.rotateChevron(chevronToToggle, true);
        }
    }}
