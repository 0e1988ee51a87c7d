/*
 * Builds the list a user works through to add extra minutes to today's time limits, then enables
 * the send button once any extension is chosen. flattenData turns the editable profile's time
 * limits into a flat row list: a header, a label, one row for each eligible limit, a picker row
 * right under the expanded row, and a blank row at the end. onCreateViewHolder and
 * onBindViewHolder choose a holder for each row type. Tapping a limit row opens or closes its
 * picker and rebuilds the list. The picker offers extensions bounded by the total limit, the
 * parent category limit and child limits. Chosen extensions live in the activity's extensionsById
 * map, keyed by time limit id: the picker writes it, rows read it back to show minutes plus
 * extension, and the send button state depends on it.
 */
package com.telleria.circlehome.ui.reward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.telleria.circlehome.Constants;
import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.DayLookupTable;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.ui.PlatformIconMap;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.TimeLimitUtils;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimeLimitRewardAdapter extends RecyclerView.Adapter<TimeLimitRewardAdapter.BaseRewardViewHolder> {
    private static final String TAG = "com.telleria.circlehome.ui.reward.c";

    /**
     * Stored by setData, but rows are built from the profile's list in flattenData, which reads
     * this list only for its size log.
     */
    List<TimeLimitInfo> timeLimits;
    /**
     * Rebuilt by flattenData; indexes here are adapter positions, and a picker row always sits
     * right after the limit row it edits.
     */
    List<FlatItem> flatItems;

    /**
     * Used to find bound holders by position and to reach its LinearLayoutManager when scrolling
     * after a tap.
     */
    RecyclerView recyclerView;
    /**
     * Owns extensionsById, the shared map of chosen extension minutes per time limit id, and
     * supplies strings and the application context.
     */
    private RewardTimeLimitActivity activity;
    private Button actionButton;
    /**
     * Assigned by the header holder's constructor, so it stays null until a header row has been
     * inflated.
     */
    private TextView instructionsView;

    // Track the currently expanded item so we can change it's indicator
    private int expandedPosition = -1;
    /**
     * Category id of the open row, -1 when none; flattenData compares each limit row's id with it
     * to decide where the picker row goes.
     */
    private int expandedId = -1;
    /**
     * Holder of the open row, kept so its chevron can be turned back when another row is tapped;
     * cleared on collapse but not by setData.
     */
    private TimeLimitRewardViewHolder expandedHolder;

    /**
     * flatItems stays null until setData or reloadData runs, so getItemCount reports 0 until then.
     */
    public TimeLimitRewardAdapter(RewardTimeLimitActivity _activity, RecyclerView _rv, Button _actionButton) {
        activity = _activity;
        recyclerView = _rv;
        actionButton = _actionButton;
    }

    /**
     * Section label under the header; bind ignores the position and always shows the same string.
     */
    public class TimeLimitLabelViewHolder extends BaseRewardViewHolder {

        public TimeLimitLabelViewHolder(View itemView) {
            super(itemView);
            // Reassigns labelView because this layout uses txtRewardLabel rather than the base
            // class's label id.
            labelView = itemView.findViewById(R.id.txtRewardLabel);
        }

        public void bind() {
            labelView.setText(R.string.timelimits);
        }
    }

    // ---------------------------------------------------------------------------------------------

    public class TimeLimitSpinnerViewHolder extends BaseRewardViewHolder {
        /**
         * Mapping between picker indexes, labels and extension minutes; rebuilt by each
         * update*Picker call and read by onValueChange, which has a fallback for when it is still
         * null.
         */
        DayLookupTable pickerRange;
        NumberPicker picker;

        public TimeLimitSpinnerViewHolder(View itemView) {
            super(itemView);
            picker = itemView.findViewById(R.id.npTimeLimit);
        }

        /**
         * Rebuilds the range for the limit in the row above, then moves the wheel to the index for
         * the extension already stored for that id, so a rebound picker shows the earlier choice.
         */
        public void bind() {
            AppLog.logDebug(TAG, "TLRewardSpinnerVH bind");

            int pos = getAdapterPosition();
            // flattenData adds the picker row right after its limit row, so pos - 1 is that row's
            // item.
            FlatItem item = getOuterAdapter().flatItems.get(pos - 1);
            TimeLimitInfo info = item.timeLimitInfo;

            // Must run before setValue so the index is taken from the fresh range for this limit.
            updatePicker(info);

            int tlMins = info.getTimeLimitMinutesInt();
            String infoName = info.getName();
            String tlIdStr = info.getTimeLimitId();
            String tlMinsStr = info.getTimeLimitMinutesStr();

            int v = getRewardValue(tlIdStr);

            // Converts stored minutes back to a picker index; getRewardValue gives 0 when nothing
            // is stored.
            int ri = pickerRange.getCountAt(v);

            picker.setValue(ri);
            String rs = String.format(Locale.ENGLISH,
                    "spinner name=%s, tlIdStr=%s, tlMinsStr=%s, tlNpIdx=%d, tlMins=%d, extension=%d",
                    infoName, tlIdStr, tlMinsStr, ri, tlMins, v);
            AppLog.logDebug(TAG, rs);
        }

        /**
         * Saves the selected extension for the limit above and refreshes that row's duration and
         * the send button without rebuilding the list.
         */
        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int pos = getAdapterPosition();
                AppLog.logDebug(TAG,"onValueChange pos" + pos + ", newVal=" + newVal);

                String[] vals = picker.getDisplayedValues();
                // newVal indexes the displayed labels directly because setPickerValues always uses
                // a minimum of 0.
                String s = vals[newVal];

                int idx = newVal;
                // Index 0 is the no-extension choice and is announced on its own; other indexes
                // get the add-time prefix.
                if (newVal == 0) {
                    picker.announceForAccessibility("" + s);
                } else {
                    picker.announceForAccessibility("" + activity.getString(R.string.access_addtime) + " " + s);
                }

                String timeLimitIdStr;
                String timeLimitStr = "";
                if (pickerRange != null) {
                    AppLog.logDebug(TAG,"onValueChange got item");
                    timeLimitStr = pickerRange.getLabel(newVal);
                } else {
                    AppLog.logDebug(TAG,"onValueChange npInfo null 1");
                }

                // Stays -1 only when pickerRange is null; a -1 from the mapping becomes 0 so no
                // minutes are added.
                int extension = -1;
                if (pickerRange != null) {
                    extension = pickerRange.getValueAt(idx);
                    if (extension == -1) {
                        extension = 0;
                    }
                } else {
                    AppLog.logDebug(TAG,"onValueChange npInfo null 2");
                }

                String rs = String.format(Locale.ENGLISH,
                        "onValueChange newVal=%d, extension=%d, timeLimitStr=%s",
                        newVal, extension, timeLimitStr);
                AppLog.logDebug(TAG, rs);

                // The picker row sits directly below its time limit row
                FlatItem item = getOuterAdapter().flatItems.get(position - 1);
                // The item comes from the position stored on the holder by onBindViewHolder; the
                // holder lookup below uses the current adapter position instead.
                TimeLimitInfo info = item.timeLimitInfo;
                timeLimitIdStr = info.getTimeLimitId();
                AppLog.logDebug(TAG,"onValueChange tlIdStr:" + timeLimitIdStr + ", extension: " + extension);
                Context ctx = getAppContext();

                // Save the new reward for the un-suffixed time limit id
                int rewardToAdd = extension;
                // Stored before hasAnyRewardValue runs, so the new value counts toward the send
                // button; a 0 is stored too and replaces an earlier choice.
                activity.extensionsById.put(timeLimitIdStr, rewardToAdd);
                AppLog.logDebug(TAG,"onValueChange map.get tlIdStr:" + timeLimitIdStr + ", extension: " + getRewardValue(timeLimitIdStr));

                // Example: a 60 minute limit with a 30 minute extension shows the text for 90
                // minutes.
                String durationText = UiHelper.formatDurationText(info.getTimeLimitMinutesInt() + rewardToAdd, ctx);

                boolean selected = (extension > 0);
                // Send stays enabled while any limit has a positive extension, even if this one is
                // set back to 0.
                boolean enabled = selected || getOuterAdapter().hasAnyRewardValue();

                RewardTimeLimitActivity.setSendButtonState(actionButton, enabled);

                // Update the row
                int t = getRewardTextColor(selected);
                RecyclerView _rv = getOuterAdapter().recyclerView;
                // Updates the visible row in place; if it is not bound or is another holder type,
                // notifyItemChanged lets bindDetail redraw it from the same map.
                BaseRewardViewHolder holder = (BaseRewardViewHolder) _rv.findViewHolderForAdapterPosition(pos - 1);

                if (holder != null && holder instanceof TimeLimitRewardViewHolder) {
                    TimeLimitRewardViewHolder parentHolder = (TimeLimitRewardViewHolder) holder;
                    TextView detailView = parentHolder.detailView;
                    if (detailView != null) {
                        detailView.setTextColor(t);
                        detailView.setText(durationText);
                    }
                } else {
                    AppLog.logWarning(TAG,"onValueChange holder null/not TLRewardVH");
                    getOuterAdapter().notifyItemChanged(pos - 1);
                }
            }
        };

        /**
         * Callers always pass 0 as min, so picker values equal indexes into vals and into
         * pickerRange.
         */
        public void setPickerValues(int min, int max, String[] vals) {
            UiHelper.setupNumberPicker(picker, min, max, vals, valueChangeListener);
        }

        /**
         * Picks which bounds to build: total limit, a platform under a parent category, or a plain
         * category; a null tlInfo changes nothing.
         */
        public void updatePicker(TimeLimitInfo tlInfo) {
            AppLog.logDebug(TAG,"updateNP");
            if (tlInfo == null) {
                AppLog.logWarning(TAG,"updateNP tlInfo null");
                return;
            }
            String tlIdStr = tlInfo.getTimeLimitId();
            boolean isTotal = tlInfo.isTotalTimeLimit();

            if (isTotal) {
                AppLog.logDebug(TAG, "updateNP isTotalTimeLimit");
                updateTotalPicker();
            } else {
                // Non-total ids are parsed as integers here, so a non-numeric id makes
                // Integer.valueOf throw NumberFormatException.
                boolean isPlatform = UiHelper.isInRangeB(Integer.valueOf(tlIdStr));
                if (isPlatform) {
                    AppLog.logDebug(TAG, "updateNP isPlatform");
                    updatePlatformPicker();
                } else {
                    AppLog.logDebug(TAG, "updateNP Category");
                    updateCategoryPicker();
                }
            }
        }

        /**
         * Lower bound index comes from maxPlusRewards minus the current total, clamped at 0; upper
         * bound comes from the room left below Constants.maxMinutes. Example: maxPlusRewards 150
         * and total 120 give a lower index for 30; with maxPlusRewards 100 it is the index for 0.
         */
        public void updateTotalPicker() {
            AppLog.logDebug(TAG,"updateNPTotal");

            Context ctx = getAppContext();

            // The max possible time limit value accumulating from all child rewards
            int maxPlusRewards = TimeLimitUtils.getMaxTimeLimitWithReward(ctx, activity.extensionsById);

            // The already set total time limit, from profile
            int totalMins = TimeLimitUtils.getTotalTimeLimit2(ctx);

            // The difference is the max possible reward for total time limit
            int maxPossibleRewardMins = maxPlusRewards - totalMins;
            // A total already above maxPlusRewards would give a negative difference; the clamp
            // keeps it at 0.
            if (maxPossibleRewardMins < 0) {
                maxPossibleRewardMins = 0;
            }
            int minNpIdx = TimeLimitUtils.getIndexForValueWithOffset(
                    maxPossibleRewardMins, true);

            int minPossibleRewardMins = Constants.maxMinutes - totalMins;
            int maxNpIdx = TimeLimitUtils.getIndexForValueWithOffset(minPossibleRewardMins, true);

            String rs = String.format(Locale.ENGLISH,
                    "updateNPTotal minNpIdx=%d, maxNpIdx=%d, maxPossibleRewardMins=%d, minPossibleRewardMins=%d",
                    minNpIdx, maxNpIdx, minPossibleRewardMins, maxPossibleRewardMins);
            AppLog.logDebug(TAG,rs);

            pickerRange = TimeLimitUtils.getValueMappingWithZero(minNpIdx, maxNpIdx, false);
            String[] values = CircleUtils.toStringArray(pickerRange.getLabels());
            // The no-reward label replaces index 0 only when the lowest index is 1.
            if (minNpIdx == 1) {
                values[0] = "(No Reward)";
            }
            // The picker spans 0 to the range's last key, so its value is always a valid index
            // into the labels.
            setPickerValues(0, pickerRange.getLastKey(), values);
        }

        /**
         * Upper bound is the room between the total limit, with its extension, and this category's
         * current limit. Lower bound is how far its largest child limit already exceeds it,
         * clamped at 0. Example: total 120, category 60, largest child 90 give a lower index for
         * 30 and an upper index for 60.
         */
        public void updateCategoryPicker() {
            AppLog.logDebug(TAG,"updateNPCategory");

            int pos = getAdapterPosition();
            FlatItem item = getOuterAdapter().flatItems.get(pos - 1);

            TimeLimitInfo tlInfo = item.timeLimitInfo;
            String tlIdStr = tlInfo.getTimeLimitId();

            // Retrieve the total time limit, which is also updated to include rewards
            int totalMins = TimeLimitRewardAdapter.this.getTotalRewardLimit();

            // Without a total time limit the upper limit is the max value
            if (totalMins == -1) {
                AppLog.logDebug(TAG,"updateNPCategory no total limit, set to max");
                totalMins = Constants.maxMinutes;
            }

            Context ctx = getAppContext();
            int alreadySetCatMins = TimeLimitUtils.getTimeLimitToday2(ctx, tlIdStr);
            // If total has rewards, this will be accounted for in totalMins
            int maxPossibleRewardMins = totalMins - alreadySetCatMins;

            int maxChildLimit = TimeLimitUtils.getMaxChildTimeLimit(ctx, tlIdStr, activity.extensionsById);

            int maxProposedRewardMins = maxChildLimit - alreadySetCatMins;

            // A category already above its largest child would get a negative difference; the
            // clamp keeps the lower bound at the index for 0.
            int minNpIdx = TimeLimitUtils.getIndexForValueWithOffset(
                    maxProposedRewardMins < 0 ? 0 : maxProposedRewardMins, true);

            int maxNpIdx = TimeLimitUtils.getIndexForValueWithOffset(maxPossibleRewardMins, true);

            String rs = String.format(Locale.ENGLISH,
                    "updateNPCategory minNpIdx=%d, maxNpIdx=%d, maxPossibleRewardMins=%d," +
                    "totalLimit=%d, maxChildLimit=%d, currentLimit=%d, idStr=%s",
                    minNpIdx, maxNpIdx, maxPossibleRewardMins, totalMins, maxChildLimit,
                    alreadySetCatMins, tlIdStr
            );
            AppLog.logDebug(TAG,rs);

            pickerRange = TimeLimitUtils.getValueMappingWithZero(minNpIdx, maxNpIdx, false);
            String[] values = CircleUtils.toStringArray(pickerRange.getLabels());
            if (minNpIdx == 1) {
                values[0] = "(No Reward)";
            }
            int lastValueIdx = values.length - 1;
            // The top label names the total limit only when a real total exists; without one,
            // totalMins was set to maxMinutes above.
            if (totalMins != Constants.maxMinutes) {
                values[lastValueIdx] = "Total Time Limit";
            }
            setPickerValues(0, pickerRange.getLastKey(), values);
        }

        /**
         * Upper bound is the smaller of the total and parent category limits, each with extensions
         * and falling back to Constants.maxMinutes, minus this platform's current limit; the lower
         * bound is always index 0.
         */
        public void updatePlatformPicker() {
            int pos = getAdapterPosition();

            AppLog.logDebug(TAG,"updateNPPlatform pos=" + pos);

            FlatItem item = getOuterAdapter().flatItems.get(pos - 1);

            TimeLimitInfo tlInfo = item.timeLimitInfo;
            CategoryInfo catInfo = item.categoryInfo;

            String tlIdStr = tlInfo.getTimeLimitId();
            // categoryInfo is set on every platform row, since flattenData gives a row that type
            // only when its category was found.
            int parentCatId = catInfo.getParentCatId();
            String parentCatIdStr = String.valueOf(parentCatId);

            // The limit for total
            int totalLimit = TimeLimitRewardAdapter.this.getTotalRewardLimit();

            // The limit for the parent category
            int parentLimit = TimeLimitRewardAdapter.this.getRewardLimit(parentCatIdStr);

            // The limit already set for this category
            Context ctx = getAppContext();
            int alreadySetSiteLimit = TimeLimitUtils.getTimeLimitToday2(ctx, tlIdStr);

            // Without a total time limit the upper limit is the max value
            if (totalLimit == -1) {
                AppLog.logDebug(TAG,"updateNPPlatform no total limit, set to max");
                totalLimit = Constants.maxMinutes;
            }

            if (parentLimit == -1) {
                AppLog.logDebug(TAG,"updateNPPlatform no parent limit, set to max");
                parentLimit = Constants.maxMinutes;
            }

            // Example: total 120 and parent 90 give 90; with a platform limit of 30, the top index
            // comes from 60 and carries the parent's name.
            int maxLimit = Math.min(totalLimit, parentLimit);

            int maxNpIdx;

            // Only when the smaller limit is Integer.MAX_VALUE does the range run to the last
            // index of Constants.minuteValues.
            if (maxLimit == Integer.MAX_VALUE) {
                maxNpIdx = Constants.minuteValues.length - 1;
                AppLog.logDebug(TAG,"updateNPPlatform maxNpIdx set to max possible, " + maxNpIdx);
            } else {
                maxNpIdx = TimeLimitUtils.getIndexForValueWithOffset(maxLimit - alreadySetSiteLimit, true);
                AppLog.logDebug(TAG,"updateNPPlatform maxNpIdx set to difference, " + maxNpIdx);
            }

            // Note the maxLimit configured here could be either parentLimit or totalLimit
            pickerRange = TimeLimitUtils.buildValueMapping(0, maxNpIdx, true, false);
            String[] values = CircleUtils.toStringArray(pickerRange.getLabels());

            // The range here starts at 0, so index 0 always reads as no reward.
            values[0] = "(No Reward)";

            int lastValueIdx = values.length - 1;
            // Parent is checked first, so when both limits are equal, including both falling back
            // to maxMinutes, the top label names the parent category.
            if (maxLimit == parentLimit) {
                CategoryInfo parentCatInfo = CacheMediator.getInstance().getCachedCategory(parentCatIdStr);
                values[lastValueIdx] = parentCatInfo.getName() + " Limit";
            } else if (maxLimit == totalLimit) {
                values[lastValueIdx] = "Total Time Limit";
            }

            setPickerValues(0, pickerRange.getLastKey(), values);

            String rs = String.format(Locale.ENGLISH,
                    "updateNPPlatform totalTLMins=%d, parentTLMins=%d, platformTLMins=%d, " +
                    "maxNpIdx=%d, parentCatId=%d, parentCatIdStr=%s, tlIdStr=%s, ",
                    totalLimit, parentLimit, alreadySetSiteLimit ,
                    pickerRange.getLastKey(), parentCatId, parentCatIdStr, tlIdStr);
            AppLog.logDebug(TAG, rs);
        }

        final TimeLimitRewardAdapter getOuterAdapter() {
            return TimeLimitRewardAdapter.this;
        }
    }

    // ---------------------------------------------------------------------------------------------

    public static class BaseRewardViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ImageView iconView;
        /**
         * Position recorded by onBindViewHolder at bind time; it is a plain field and does not
         * follow moves until the next bind.
         */
        int position;

        public BaseRewardViewHolder(View itemView) {
            super(itemView);
            // Subclasses overwrite this when their layout uses another id.
            labelView = itemView.findViewById(R.id.label);
        }
    }

    /**
     * Header row with an icon and instructions that name the profile's user.
     */
    public class RewardSummaryHeaderViewHolder extends BaseRewardViewHolder {
        public RewardSummaryHeaderViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgIconReward);
            // Writes the adapter's instructionsView field, so the adapter holds the text view of
            // the most recently created header.
            instructionsView = itemView.findViewById(R.id.txtRewardSummaryInstructions);
        }

        public void bind() {
            Context ctx = TimeLimitRewardAdapter.this.getAppContext();
            // The textreplace_user placeholder in the instructions is replaced with the editable
            // profile's name.
            String instructions = UiHelper.replaceResourceText(ctx,
                    R.string.rewardcreatetypetimelimitinstructions,
                    R.string.textreplace_user, CircleProfile.getEditableInstance(ctx).getName());
            iconView.setImageResource(R.drawable.ic_reward_header_timelimits);
            instructionsView.setText(instructions);
        }
    }

    /**
     * Serves total, category, platform and blank rows, all inflated from item_list; tapping
     * toggles the picker row beneath it.
     */
    public class TimeLimitRewardViewHolder extends BaseRewardViewHolder {
        View container;
        View separatorView;
        ImageView iconView2;
        ImageView actionIcon;
        TextView detailView;
        /**
         * Shadows the adapter's TAG inside this holder so its logs use the holder's class name.
         */
        private final String TAG = TimeLimitRewardViewHolder.class.getCanonicalName();

        public TimeLimitRewardViewHolder(View itemView) {
            super(itemView);
            this.container = itemView;

            // Label and description are found inside the listitem child, while detail, icon,
            // separator and action are found in the whole row.
            View listItem = itemView.findViewById(R.id.listitem);
            this.labelView = listItem.findViewById(R.id.label);
            this.detailView = itemView.findViewById(R.id.detail);
            this.detailView.setVisibility(View.VISIBLE);
            this.iconView2 = itemView.findViewById(R.id.icon);
            // Invisible by default; bindCategory removes it from layout, and bindPlatform and
            // bindTotal show it.
            this.iconView2.setVisibility(View.INVISIBLE);
            this.separatorView = itemView.findViewById(R.id.separator);
            this.separatorView.setVisibility(View.VISIBLE);

            this.actionIcon = itemView.findViewById(R.id.action);
            this.actionIcon.setImageResource(R.drawable.ic_chevron_closed);
            this.actionIcon.setVisibility(View.VISIBLE);
            View view = listItem.findViewById(R.id.description);
            view.setVisibility(View.GONE);

            // Field initializers run before the constructor body, so clickListener is already set
            // here.
            itemView.setOnClickListener(clickListener);
        }

        /**
         * Collapses the previously open row, opens or closes the tapped one, scrolls, updates the
         * selection highlight, then rebuilds flatItems with the picker row in its new place.
         */
        private View.OnClickListener clickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.logDebug(TAG,"TLRewardVH onClick");

                        TimeLimitRewardViewHolder localHolder = TimeLimitRewardViewHolder.this;
                        // Named context, but holds the tapped row's adapter position.
                        int context = localHolder.getAdapterPosition();

                        int offset0 = 75;
                        // 75 dp is converted to pixels so the scroll offset keeps the same
                        // physical size at any screen density.
                        int offsetS = (int) UiHelper.dpToPx(activity.getApplicationContext(), offset0);

                        AppLog.logDebug(TAG,"Scaled offset: " + offsetS);

                        AppLog.logDebug(TAG,"container onClick pos=" + context);

                        // Collapse previously expanded item to minimize change
                        FlatItem itemToCollapse = null;
                        int previousPosition = expandedPosition;

                        if (previousPosition >= 0) {
                            itemToCollapse = getOuterAdapter().flatItems.get(previousPosition);
                            AppLog.logDebug(TAG,"container onClick itemToCollapse=" + itemToCollapse);
                        }

                        // Before re-assigning the expandedPosition to the new view
                        // Animate out any animated icons
                        if (expandedHolder != null) {
                            // Turns the old chevron back before expandedHolder is replaced below.
                            UiHelper.rotateChevron(expandedHolder.actionIcon, false);
                        }

                        FlatItem itemToExpand = getOuterAdapter().flatItems.get(context);
                        AppLog.logDebug(TAG,"onClick itemToExpand=" + itemToExpand);

                        // True when the tapped row is the one already open, so this branch closes
                        // it; otherwise it opens. Example: tapping category 12 while expandedId is
                        // 12 removes its picker row and resets the expanded state to -1.
                        boolean isExpanding = itemToExpand.categoryId == expandedId;

                        if (isExpanding) {
                            AppLog.logDebug(TAG,"container onClick notifyItemRangeRemoved=" + (context + 1) + "-" + itemToExpand.childCount);
                            // childCount is 1 for each limit row, matching its single picker row.
                            notifyItemRangeRemoved(context + 1, itemToExpand.childCount);
                            UiHelper.rotateChevron(actionIcon, false);
                            expandedId = -1;
                            expandedPosition = -1;
                            expandedHolder = null;
                        } else {
                            // Collapses the row that was open before, a different one from the
                            // tapped row, before opening the new one.
                            if (expandedPosition >= 0) {
                                if (itemToCollapse != null && itemToCollapse.childCount > 0) {
                                    notifyItemRangeRemoved(expandedPosition + 1, itemToCollapse.childCount);
                                    AppLog.logDebug(TAG,"container onClick notifyItemRangeRemoved=" + (context + 1) + "-" + itemToCollapse.childCount);
                                }
                            }
                            UiHelper.rotateChevron(actionIcon, true);
                            expandedId = itemToExpand.categoryId;
                            // Read after the removal notification, giving the tapped row's current
                            // adapter position.
                            expandedPosition = getAdapterPosition();
                            expandedHolder = TimeLimitRewardViewHolder.this;
                            notifyItemRangeInserted(expandedPosition + 1, itemToExpand.childCount);
                            AppLog.logDebug(TAG,"container onClick notifyItemRangeInserted=" + (context + 1) + "-" + itemToExpand.childCount);
                        }

                        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        lm.scrollToPositionWithOffset(expandedPosition, offsetS);

                        // Deselect the labels of all visible rows
                        int first = lm.findFirstVisibleItemPosition();
                        int last = lm.findLastVisibleItemPosition();

                        // Clears the selected state on each bound visible row; positions without a
                        // bound holder are skipped.
                        for (int curr = first; curr <= last; curr++) {
                            BaseRewardViewHolder item = (BaseRewardViewHolder) recyclerView.findViewHolderForAdapterPosition(curr);

                            if (item == null) {
                                continue;
                            }

                            TextView selectableItem = item.labelView;

                            if (selectableItem != null) {
                                selectableItem.setSelected(false);
                            }
                        }

                        // The tapped row is highlighted only when it was just opened.
                        labelView.setSelected(!isExpanding);
                        detailView.setSelected(!isExpanding);

                        // Rebuilds flatItems without resetting extensions, placing the picker row
                        // after the row whose category id equals expandedId.
                        reloadData();
                    }
                };

        /**
         * Fills the detail text for the three limit types; any other type hides the row.
         */
        public void bind(int view_type, FlatItem item, CategoryInfo info) {
            if ((view_type == VIEWTYPE_TOTAL) ||(view_type == VIEWTYPE_FILTERPLATFORM) ||(view_type == VIEWTYPE_TIMELIMIT)) {
                bindDetail(item);
            }
            switch (view_type) {
                case VIEWTYPE_FILTERPLATFORM:
                    bindPlatform(info);
                    break;
                case VIEWTYPE_TIMELIMIT:
                    bindCategory(info);
                    break;
                case VIEWTYPE_TOTAL:
                    bindTotal();
                    break;
                default:
                    hide();
                    break;
            }
        }

        public void bindCategory(CategoryInfo info) {
            this.labelView.setText(info.getName());
            // Appends the time-limit accessibility string so screen readers say what the row is.
            this.labelView.setContentDescription(info.getName() + " " + activity.getString(R.string.access_timelimit));
            this.iconView2.setVisibility(View.GONE);
        }

        public void hide() {
            this.container.setVisibility(View.INVISIBLE);
        }

        public void bindPlatform(CategoryInfo info) {
            this.labelView.setText(info.getName());
            this.labelView.setContentDescription(info.getName() + " " + activity.getString(R.string.access_timelimit));

            // Icon comes from PlatformIconMap by category id and is loaded through Glide with a
            // circular crop.
            Drawable icon = PlatformIconMap.getPlatformIcon(getAppContext(), info.getId());

            RequestBuilder<Drawable> ge = (RequestBuilder<Drawable>) Glide.with(getAppContext()).load(icon).circleCrop();
            ge.into(iconView2);

            this.iconView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            this.iconView2.setVisibility(View.VISIBLE);
        }

        public void bindTotal() {
            Context ctx = TimeLimitRewardAdapter.this.getAppContext();
            // The total row uses R.string.total and a fixed time limits icon.
            String oldCategoryTotalLimit = ctx.getString(R.string.total);
            this.labelView.setText(oldCategoryTotalLimit);
            this.labelView.setContentDescription(this.labelView.getText() + " " + activity.getString(R.string.access_timelimit));
            this.iconView2.setImageResource(R.drawable.ic_timelimits);
            this.iconView2.setVisibility(View.VISIBLE);
        }

        /**
         * Shows today's minutes plus the stored extension, in the secondary colour when the
         * extension is positive, so rows keep the user's choice after a rebuild. Example: 45
         * minutes with an extension of 15 shows 60 in the secondary colour; with no entry it shows
         * 45 in the normal text colour.
         */
        public void bindDetail(FlatItem item) {
            // Ensure the updated limits are restored for each row
            if (this.detailView == null) {
                return;
            }

            int minutes = item.timeLimitInfo.getTimeLimitMinutesInt();
            String timeLimitId = item.timeLimitInfo.getTimeLimitId();

            int ext = getRewardValue(timeLimitId);
            boolean selected = ext > 0;

            String durationText = UiHelper.formatDurationText(minutes + ext, getAppContext());
            int t = getRewardTextColor(selected);

            this.detailView.setText(durationText);
            this.detailView.setTextColor(t);
        }

        final TimeLimitRewardAdapter getOuterAdapter() {
            return TimeLimitRewardAdapter.this;
        }
    }

    // "T" identifies the total time limit
    private int getTotalRewardLimit() {
        return getRewardLimit("T");
    }

    /**
     * Today's limit for the id, including chosen extensions, from TimeLimitUtils; callers treat -1
     * as no limit set.
     */
    private int getRewardLimit(String id) {
        return TimeLimitUtils.getTimeLimitWithRewardToday(getAppContext(), id, activity.extensionsById);
    }

    /**
     * An id missing from the map counts as 0 extension minutes.
     */
    private int getRewardValue(String s) {
        Integer ext = activity.extensionsById.get(s);
        int e = (ext == null) ? 0 : ext;
        AppLog.logDebug(TAG,"getRewardValue " + s + "," + e);
        return e;
    }

    /**
     * The secondary colour marks a row with a positive extension; otherwise the normal text colour
     * is used.
     */
    private int getRewardTextColor(boolean isActive) {
        int id = isActive ? R.color.secondary : R.color.text_over_light;
        return ContextCompat.getColor(getAppContext(), id);
    }

    /**
     * One row of the list; header, label, picker and blank rows set only viewType and keep the
     * other defaults.
     */
    public class FlatItem {
        public String name = "Unknown";
        public Drawable icon = null;

        public TimeLimitInfo timeLimitInfo;
        public CategoryInfo categoryInfo;
        /**
         * Stays -2 on rows not built from a time limit; limit rows get their category id, or 0
         * when no category was found.
         */
        public int categoryId = -2;
        public int minutes = 0;
        /**
         * Set to 1 on limit rows, the one picker row opened beneath them; the click listener
         * passes it to the remove and insert notifications.
         */
        public int childCount = 0;
        public int viewType = VIEWTYPE_TIMELIMIT;

        @Override
        public String toString() {
            String s = String.format("TimeLimitItem (%s,%d,%d,%d,%d) " + icon, this.name, this.minutes, this.viewType, this.categoryId, this.childCount);
            return s;
        }
    }

    @Override
    public void onBindViewHolder(BaseRewardViewHolder holder, int position) {
        int type = getItemViewType(position);
        holder.position = position;
        FlatItem item = flatItems.get(position);
        CategoryInfo info = item.categoryInfo;

        AppLog.logDebug(TAG, "onBindViewHolder " + item.toString());

        switch (type) {
            case VIEWTYPE_FILTERPLATFORM:
                // fall through
            case VIEWTYPE_TIMELIMIT:
                // fall through
            case VIEWTYPE_TOTAL:
                ((TimeLimitRewardViewHolder) holder).bind(type, item, info);
                break;
            case VIEWTYPE_RANGEPICKER:
                ((TimeLimitSpinnerViewHolder) holder).bind();
                break;
            case VIEWTYPE_EMPTY:
                ((TimeLimitRewardViewHolder) holder).hide();
                break;
            case VIEWTYPE_HEADER:
                ((RewardSummaryHeaderViewHolder) holder).bind();
                break;
            case VIEWTYPE_LABEL:
                ((TimeLimitLabelViewHolder) holder).bind();
                break;
            default:
                break;
        }
    }

    @Override
    public BaseRewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        AppLog.logDebug(TAG,"onCreateViewHolder viewType=" + viewType);

        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView;

        int id = R.layout.item_list;

        switch (viewType) {
            case VIEWTYPE_HEADER:
                id = R.layout.item_rewardsummary_header;
                break;

            case VIEWTYPE_RANGEPICKER:
                id = R.layout.item_timelimitpicker;
                break;

            case VIEWTYPE_LABEL:
                id = R.layout.item_rewardsummary_group;
                break;
        }

        // Returns null instead of a holder when no inflater is available.
        if (inflater == null) {
            AppLog.logWarning(TAG,"inflater null");
            return null;
        }

        rootView = inflater.inflate(id, parent, false);

        if (viewType == VIEWTYPE_HEADER) {
            return new RewardSummaryHeaderViewHolder(rootView);
        }
        else if (viewType == VIEWTYPE_LABEL) {
            return new TimeLimitLabelViewHolder(rootView);
        }
        else if (viewType == VIEWTYPE_RANGEPICKER) {
            return new TimeLimitSpinnerViewHolder(rootView);
        }

        return new TimeLimitRewardViewHolder(rootView);
    }

    /**
     * Clears the expansion and rebuilds rows with rewards reset from today's profile; it does not
     * notify the RecyclerView itself.
     */
    public void setData(List<TimeLimitInfo> data) {
        AppLog.logDebug(TAG,"setData");
        timeLimits = data;
        // Reset selection before flattening
        expandedPosition = -1;
        expandedId = -1;
        flattenData(true);
    }

    @Override
    public int getItemCount() {
        // Zero until the first flatten has created the list.
        return flatItems == null ? 0 : flatItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        FlatItem item = flatItems.get(position);
        // A null entry defaults to the limit type.
        return item == null ? VIEWTYPE_TIMELIMIT : item.viewType;
    }

    /**
     * True when any stored extension is positive; null and zero values are ignored, and an empty
     * or null map gives false.
     */
    private boolean hasAnyRewardValue() {
        HashMap<String, Integer> values = activity.extensionsById;
        if (values == null || values.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            Integer value = entry.getValue();
            if (value != null && value > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds rows but keeps the extensions already chosen.
     */
    protected void reloadData() {
        flattenData(false);
    }

    /**
     * Rebuilds flatItems in order: header, label, then each eligible limit's row followed by a
     * picker row if it is open, then a blank row. With resetRewards, each shown id's entry in
     * extensionsById is overwritten from today's profile.
     */
    protected void flattenData(boolean resetRewards) {
        AppLog.logDebug(TAG,"flattenData");

        // The list is cleared in place, so when the profile has no limits it stays empty, without
        // even a header.
        if (flatItems == null) {
            flatItems = new ArrayList<FlatItem>();
        } else {
            flatItems.clear();
        }

        Context ctx = getAppContext();
        CircleProfile cp = CircleProfile.getEditableInstance(ctx);
        List<TimeLimitInfo> profileTimeLimits = cp.getTimeLimitsList();

        boolean isWeekendOrPrep = cp.isWeekendToday();
        // Only limits whose days string matches today's kind, weekend or weekdays, ignoring case,
        // pass the filter below.
        String match = isWeekendOrPrep ? "weekend" : "weekdays";

        if (profileTimeLimits == null) {
            AppLog.logWarning(TAG,"flattenData profileTimeLimits null");
            return;
        }

        // Add the header to top of list
        FlatItem f2 = new FlatItem();
        f2.viewType = VIEWTYPE_HEADER;
        flatItems.add(f2);

        FlatItem flatLabel = new FlatItem();
        flatLabel.viewType = VIEWTYPE_LABEL;
        flatItems.add(flatLabel);

        for (TimeLimitInfo tli : profileTimeLimits) {
            AppLog.logDebug(TAG,"flattenData tli view=" + tli.getViewType());

            int viewType = VIEWTYPE_TIMELIMIT;
            CategoryInfo catInfo = null;

            String tliIdStr = tli.getTimeLimitId();
            int timeLimitRewardToday = cp.getTimeLimitRewardToday(tliIdStr);
            AppLog.logDebug(TAG,"tli: " + tliIdStr + " timeLimitRewardToday: " + timeLimitRewardToday);

            int tlmins = tli.getTimeLimitMinutesInt();
            // skip this row if there's not minutes or max sized value
            if (tlmins == -1 || tlmins >= Constants.maxMinutes) {
                continue;
            }

            // Don't show time limit if it's already rewarded today
            if (timeLimitRewardToday > 0) {
                continue;
            }

            String days = tli.getTimeLimitDaysStr();
            boolean skip = !days.equalsIgnoreCase(match);
            if (skip) {
                continue;
            }

            // Category found by the time limit id in the cache; a null result is handled below.
            catInfo = CacheMediator.getInstance().getCachedCategory(tliIdStr);
            int parentCatId = -1;

            if (catInfo == null) {
                AppLog.logDebug(TAG, String.format(
                        Locale.ENGLISH, "flattenData catInfo null for id=%s", tliIdStr));
            } else {
                parentCatId = catInfo.getParentCatId();
                AppLog.logDebug(TAG, String.format(
                        Locale.ENGLISH, "flattenData catInfo=%s, id=%s", parentCatId, tliIdStr));
                if (parentCatId > 0) {
                    AppLog.logDebug(TAG,"flattenData setParentCatId for: " + tliIdStr + " as " + parentCatId);
                    tli.setParentCatId(parentCatId);
                }
            }

            // A missing category leaves parentCatId at -1, making a plain category row. A found
            // category with parent id 0 still counts as having a parent and becomes a platform
            // row, though setParentCatId is skipped. Example: parent 7 is set and gives a platform
            // row; parent 0 gives a platform row only.
            boolean hasParent = parentCatId >= 0;

            if (tli.isTotalTimeLimit()) {
                viewType = VIEWTYPE_TOTAL;
            } else if (hasParent) {
                viewType = VIEWTYPE_FILTERPLATFORM;
            }

            FlatItem addMe = new FlatItem();

            if (viewType == VIEWTYPE_FILTERPLATFORM) {
                AppLog.logDebug(TAG,"flattenData VIEWTYPE_FILTERPLATFORM");
                // catInfo is non-null here because hasParent requires a found category.
                int catId = catInfo.getId();
                addMe.icon = PlatformIconMap.getPlatformIcon(activity.getApplicationContext(), catId);
            }

            // Rows without category info get id 0 for expansion matching.
            int id = catInfo == null ? 0 : catInfo.getId();
            addMe.categoryInfo = catInfo;
            addMe.timeLimitInfo = tli;
            addMe.name = tli.getName();
            addMe.categoryId = id;
            addMe.viewType = viewType;

            AppLog.logDebug(TAG,"flattenData viewType: " + viewType);

            {
                AppLog.logDebug(TAG,"flattenData update minutes/childCount for " + addMe.name);
                addMe.minutes = tlmins;
                // Each limit row has exactly one child, the picker.
                addMe.childCount = 1;
                if (addMe.categoryInfo == null) {
                    AppLog.logDebug(TAG,"flattenData addMe.info null");
                } else {
                    AppLog.logDebug(TAG,"flattenData add(addMe) addMe.info.parentCatId()=" + addMe.categoryInfo.getParentCatId());
                }
                flatItems.add(addMe);
            }

            AppLog.logDebug(TAG,"flattenData " + tli.getName() + ", viewType: " + viewType);

            String rewardId = tli.getTimeLimitId();
            // Same call as the skip check above, which let this row through only when its reward
            // was zero or less.
            int reward = cp.getTimeLimitRewardToday(rewardId);

            AppLog.logDebug(TAG,"flattenData map.put(" + rewardId + " reward: " + reward);

            // Reset the reward value from today's profile
            if (resetRewards) {
                // Only setData resets these; reloadData keeps the user's choices.
                activity.extensionsById.put(rewardId, reward);
            }

            // Add the picker row under the expanded item
            if (id == expandedId) {

                AppLog.logDebug(TAG,"flattenData " + tli.getName() + " mExpandedId: " + expandedId);

                FlatItem spinner = new FlatItem();
                spinner.viewType = VIEWTYPE_RANGEPICKER;
                // Added right after its limit row, which the picker holder relies on when it reads
                // the item at position - 1.
                flatItems.add(spinner);
                AppLog.logDebug(TAG,"flattenData adding spinner as child");
            }
        }

        FlatItem f1 = new FlatItem();
        f1.viewType = VIEWTYPE_EMPTY;

        // Blank last row, which onBindViewHolder hides.
        flatItems.add(f1);

        AppLog.logDebug(TAG,"flattenData mData.size():" + timeLimits.size());
        AppLog.logDebug(TAG,"flattenData mFlatData.size():" + flatItems.size());
    }

    /**
     * Codes returned by getItemViewType; they must stay distinct so onCreateViewHolder and
     * onBindViewHolder choose the right holder.
     */
    private static final int VIEWTYPE_FILTERPLATFORM = 0;
    private static final int VIEWTYPE_TIMELIMIT = 1;
    private static final int VIEWTYPE_RANGEPICKER = 2;
    private static final int VIEWTYPE_TOTAL = 3;
    private static final int VIEWTYPE_EMPTY = 4;
    private static final int VIEWTYPE_HEADER = 5;

    private static final int VIEWTYPE_LABEL = 6;

    /**
     * Application context of the activity, used for resources, colours and utility calls.
     */
    private Context getAppContext() {
        return activity.getApplicationContext();
    }
}
