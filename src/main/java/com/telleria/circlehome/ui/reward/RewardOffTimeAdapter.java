package com.telleria.circlehome.ui.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.OffTimeInfo;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RewardOffTimeAdapter} displays today's Off Times with a checkbox to select them for rewarding.
 * The Off time summaries are displayed in the recycler view when {@link RewardOffTimeAdapter#initFromCache} is called.
 * On-Click Listeners are added to each item that simulates a checkbox being clicked {@link OffTimeClickListener}
 */
public class RewardOffTimeAdapter extends RecyclerView.Adapter<RewardOffTimeAdapter.OffTimeViewHolder> {

    /**
     * Set by initFromCache; used by every bind and checkbox callback, so rows must not be bound or
     * toggled before it runs.
     */
    private Context context;
    private static final String TAG = "com.telleria.circlehome.ui.reward.a";
    private ArrayList<OffTimeInfo> offTimes = null;
    private int selectedCount;
    /** Ids of the off times checked on this screen; a bound row shows its box from this. */
    private final List<Integer> checkedIds = new ArrayList<>();
    private Button btnSend;
    private RewardDisableOffTimeActivity activity;
    public RewardOffTimeAdapter(RewardDisableOffTimeActivity activity) {
        this.activity = activity;
    }
    @Override
    public int getItemCount() {
        // Stays 0 until initFromCache fills the list, so getItemViewType and onBindViewHolder are
        // never reached before then.
        return offTimes == null ? 0 : offTimes.size();
    }

    /**
     * Indicate to the recycler view what view to use based on the list position of the item.
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0), position 1 is the "today" label (type 1), and every
        // later position is an off time row (type 2). The list is longer than needed, because
        // offTimes already holds two placeholders. With 3 off times, offTimes has 5 entries and
        // the list has 7, but only positions 0 to 4 are ever asked for.
        List<Integer> viewTypes = new ArrayList<>();
        viewTypes.add(0);
        viewTypes.add(1);
        for (OffTimeInfo ot : offTimes) {
            viewTypes.add(2);
        }
        return viewTypes.get(position);
    }
    /**
     * Populate the {@link RewardOffTimeAdapter#offTimes} from the cached OffTimeInfo's. Also initializes the selectedCount
     * to 0 so no entries are selected before the off time screen shows up.
     * @param context Context of current Activity
     */
    public void initFromCache(Context context, Button btnSend) {

        AppLog.logDebug(TAG, "initFromCachedAdapterOffTimeList btnSend=" + btnSend);
        this.context = context;
        this.btnSend = btnSend;
        CircleProfile profile = CircleProfile.getEditableInstance(context);
        final List<OffTimeInfo> cachedOffTimes = profile.getOffTimeList();
        offTimes = new ArrayList<OffTimeInfo>();
        // Two placeholders fill positions 0 and 1 for the header and label rows, so each position
        // indexes offTimes directly and real off times start at index 2.
        offTimes.add(new OffTimeInfo(this.context, ""));
        offTimes.add(new OffTimeInfo(this.context, ""));
        for (BedTimeInfo cot : cachedOffTimes) {
            // Only enabled off times that occur today are offered.
            if (cot.occursToday() && cot.isEnabled()) {
                int offtimeRewardToday = profile.getOffTimeRewardToday(cot.getId());
                AppLog.logDebug(TAG, "offtime id: "+ cot.getId()+ "reward today: "+offtimeRewardToday);
                // An off time that already has a reward today is left out, so it cannot be
                // rewarded twice.
                if(offtimeRewardToday <= 0) {
                    // The cast assumes every cached entry is an OffTimeInfo.
                    offTimes.add( (OffTimeInfo) cot);
                }
            }
        }
        // Nothing is checked yet, so the send button's enabled state is driven from zero.
        selectedCount = 0;
    }

    /**
     * Populate a given view position based on the current list entry based on if it's a top level view or the
     * selectable Off Time list.
     * @param viewHolder ViewHolder used to reference a row view
     * @param position Index into the {@Link RewardOffTimeAdapter#offTimes }
     */
    @Override
    public void onBindViewHolder(OffTimeViewHolder viewHolder, int position) {
        if (offTimes == null) {
            AppLog.logWarning(TAG, "onBindViewHolder null backing list");
            return;
        }
        // Stored for OffTimeClickListener's log. The checkbox callback uses getAdapterPosition
        // instead.
        viewHolder.position = position;
        // For positions 0 and 1 this is a placeholder whose fields are never read.
        final OffTimeInfo offTime = offTimes.get(position);
        String offTimeNameAndTimeRange;
        int itemType = viewHolder.getItemViewType();
        if (itemType == 0) {
            String templateInstructions = context.getResources().getString(R.string.rewardcreatetypeofftime);
            String templateReplaceToken = context.getResources().getString(R.string.rewardcreateselecttypereplace);
            CircleProfile profile = CircleProfile.getEditableInstance(context);
            String profileName = profile.getName();
            if (profileName == null) {
                AppLog.logWarning(TAG, "Name expected, got null");
                profileName = "";
            }
            // A null profile name was already replaced by "", so the token is always replaced with
            // a string.
            String instructionsText = templateInstructions.replace(templateReplaceToken, profileName);
            viewHolder.instructionsText.setText(instructionsText);
        } else if (itemType == 1) {
            viewHolder.labelText.setText(context.getResources().getString(R.string.today));

        } else if (itemType == 2){
            String pageLabel = offTime.getName();
            if (pageLabel == null) {
                pageLabel = "";
            }
            offTimeNameAndTimeRange = UiHelper.formatOffTimeRange(offTime, context);
            viewHolder.titleText.setText(pageLabel);
            viewHolder.detailText.setText(offTimeNameAndTimeRange);
            String contentDescription = AccessibilityHelper.doubleTapHint(offTimeNameAndTimeRange, false, context);
            viewHolder.detailText.setContentDescription(contentDescription);
            //Toggle the checkbox when the row is clicked
            viewHolder.clickListener = new OffTimeClickListener(viewHolder);
            viewHolder.itemView.setOnClickListener(viewHolder.clickListener);
            // Show this off time's own selection state on a recycled row without re-running the
            // selection bookkeeping.
            viewHolder.selected = checkedIds.contains(offTime.getId());
            viewHolder.binding = true;
            viewHolder.checkBox.setChecked(viewHolder.selected);
            viewHolder.binding = false;
            viewHolder.titleText.setSelected(viewHolder.selected);
            viewHolder.detailText.setSelected(viewHolder.selected);

        }
    }

    @Override
    public OffTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        OffTimeViewHolder vh = null;
        if (viewType == 0) {

            // Inflating with a null root drops the layout's own root params. The explicit
            // MATCH_PARENT width below keeps the row full width.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rewardsummary_header, null);

            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rewardsummary_group, null);

            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

        } else if (viewType == 2){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list, null);

            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

        }

        // An unknown viewType leaves itemView null, and null is returned as the holder.
        if (itemView != null) {
            vh = new OffTimeViewHolder(itemView, viewType);
        } else {
            AppLog.logWarning(TAG, "onCreateViewHolder view is null viewType=" + viewType);
        }
        return vh;
    }



    public class OffTimeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        View itemView;
        boolean selected;
        TextView detailText;
        TextView labelText;
        TextView instructionsText;
        ImageView iconView;
        View.OnClickListener clickListener;
        int position;
        CheckBox checkBox;
        View separator;
        boolean binding;
        public OffTimeViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            clickListener = null;
            // Stays -1 until onBindViewHolder sets it.
            this.position = -1; // set later
            this.selected = false;
            if (viewType == 0) {
                instructionsText = (TextView) itemView.findViewById(R.id.txtRewardSummaryInstructions);
                iconView = (ImageView) itemView.findViewById(R.id.imgIconReward);
                iconView.setImageResource(R.drawable.ic_reward_header_offtime);
            } else if (viewType == 1) { //Populate title label view for Off Times group
                labelText = (TextView) itemView.findViewById(R.id.txtRewardLabel);
            } else if(viewType == 2){ //Populate checkboxes and off time labels and time ranges
                // item_list is a shared row layout. The parts this screen does not use are hidden,
                // and the checkbox, detail and separator are shown.
                itemView.findViewById(R.id.initial).setVisibility(View.GONE);
                itemView.findViewById(com.tornevan.circle.R.id.description).setVisibility(View.GONE);
                ((ImageView) itemView.findViewById(com.tornevan.circle.R.id.icon)).setImageResource(R.drawable.ic_focustime);
                titleText = (TextView) itemView.findViewById(R.id.label);
                detailText = (TextView) itemView.findViewById(R.id.detail);
                detailText.setVisibility(View.VISIBLE);
                checkBox = (CheckBox) itemView.findViewById(R.id.chkbox);
                separator = itemView.findViewById(R.id.separator);
                checkBox.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                // The marquee runs at most once. It starts when setItemChecked marks the text
                // selected.
                titleText.setMarqueeRepeatLimit(1);
                detailText.setMarqueeRepeatLimit(1);

                // This fires both for taps on the checkbox itself and for setChecked calls from
                // OffTimeClickListener, so all selection bookkeeping happens in setItemChecked.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding) {
                            return;
                        }
                        setItemChecked(isChecked);
                    }
                });
            }
        }

        /**
         * Called by the checkbox listener set in the view holder constructor when a row of the
         * off time list is selected or unselected.
         *
         *<p>
         * If the item is checked, a new off time reward is created and the labels are selected
         * If the item is unchecked, the off time reward is removed from the hash map
         * The send button is then enabled if at least one item is selected, otherwise disabled
         *</p>
         * @param checked True if item is checked and marquee effect should be enabled
         */
        private void setItemChecked(boolean checked) {

        int position = getAdapterPosition();
        OffTimeInfo offTime = offTimes.get(position);
        String msgForTalkback = detailText.getText().toString();
        // Keeps holder.selected matching the checkbox, because OffTimeClickListener toggles from
        // this field.
        this.selected = checked;
        if (this.selected) {
            String description = AccessibilityHelper.doubleTapHint(msgForTalkback, true, context);
            detailText.setContentDescription(description);
            detailText.announceForAccessibility(description);
            // One reward entry covers the off time's full duration in minutes.
            OffTimeRewardInfo offTimeReward = new OffTimeRewardInfo(offTime.getId(), offTime.getDurationMinutes(), 0, "0");
            ArrayList<OffTimeRewardInfo> offTimeRewardList = new ArrayList<>();
            offTimeRewardList.add(offTimeReward);
            // Keyed by off time id, so checking the same row again replaces its entry rather than
            // adding another.
            activity.offTimeRewardsMap.put(offTime.getId(), offTimeRewardList);
            AppLog.logDebug(TAG, offTime.toString());
            selectedCount = selectedCount + 1;
            checkedIds.add(offTime.getId());
            // Selected items are tracked by displayed title, not by id.
            activity.getSelectedItems().add(titleText.getText().toString());
        } else {
            String description = AccessibilityHelper.doubleTapHint(msgForTalkback, false, context);
            detailText.setContentDescription(description);
            detailText.announceForAccessibility(description);
            // Boxing the id makes it a map key for remove.
            activity.offTimeRewardsMap.remove((Integer) offTime.getId());
            // selectedCount rises and falls with each change, so it stays equal to the number of
            // checked rows only if every change passes through here.
            selectedCount = selectedCount - 1;
            checkedIds.remove((Integer) offTime.getId());
            activity.getSelectedItems().remove(titleText.getText().toString());
        }
        titleText.setSelected(checked);
        detailText.setSelected(checked);
        // The send button is enabled only while at least one row is checked. Its spoken
        // description names the profile.
        if (selectedCount > 0) {
            CircleProfile profile = CircleProfile.getEditableInstance(context);
            String name = profile.getName();
            AccessibilityHelper.setDescription(btnSend, context.getString(R.string.access_sendreward) + " " + name);
            btnSend.setEnabled(true);
            } else {
                btnSend.setEnabled(false);
            }
        }
    }
    private class OffTimeClickListener implements View.OnClickListener {

        OffTimeViewHolder holder;
        public OffTimeClickListener(OffTimeViewHolder holder) {
            this.holder = holder;
        }

        /**
         * When the recycler view item is clicked, toggle the checkbox on the row item.
         * @param v    The row view that was clicked
         */
        @Override
        public void onClick(View v) {
            // Only logged; the toggle itself works on the holder.
            final int position = holder.position;
            AppLog.logDebug(TAG, "itemView onClick " + position);
            // Flipping selected and calling setChecked changes the checkbox state, so its listener
            // runs setItemChecked, which writes the same value back.
            holder.selected = !holder.selected;
            AppLog.logDebug(TAG, "itemView onClick isViewSelected: " + holder.selected);
            holder.checkBox.setChecked(holder.selected);
        }
    }
}
