/*
 * Builds a RecyclerView list of today's rewards on the editable profile: a summary header, then
 * groups for late bedtime, extended time limits and disabled off times, then a blank row.
 * loadFromEditableProfile fills rewardData from the profile and records each listed reward's
 * current extension in the activity's timeLimitExtensions and offTimeExtensions maps. flattenData
 * turns rewardData into the flatData rows that positions index. It skips items whose enabled flag
 * is set and inserts a picker row under the item whose id matches expandedItemId. Binding reads
 * the shared maps, and the picker listeners write them back and show the activity's save button. A
 * long press starts multi-select, where taps flag items in deletedRewards for removeSelectedItems;
 * getDeletedRewards must create that set before any selection is toggled.
 */
package com.telleria.circlehome.ui.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.DayLookupTable;
import com.telleria.circlehome.model.OffTimeInfo;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.model.reward.RewardItem;
import com.telleria.circlehome.model.reward.TimeLimitRewardInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.PlatformIconMap;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.TimeLimitUtils;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Row view types: 5 summary header; 7, 6 and 10 group headers for late bedtime, extended time
 * limits and disabled off times; 8 bedtime item; 3 total-limit item; 0 and 1 category items with
 * and without a parent category; 11 off-time item; 9 and 2 the bedtime and time-limit pickers
 * shown under an expanded item; 4 blank row.
 */
public class RewardSummaryAdapter extends RecyclerView.Adapter<RewardSummaryAdapter.RewardViewHolder> {
    private static final String TAG = "com.telleria.circlehome.ui.reward.b";

    private RewardSummaryActivity activity;
    private RecyclerView recyclerView;
    private CircleProfile profile;
    private Context context;

    /**
     * Number of item rows in each group. removeItem decrements the matching count and removes the
     * group header once it reaches zero.
     */
    private int extendedTimeLimitCount = 0;
    private int bedTimeCount = 0;
    private int offTimeCount = 0;
    /**
     * Lowest index offered by the bedtime picker. It stays 0 in this class, so picker indices and
     * positions in the generated reward value array line up.
     */
    private int minSpinnerValue = 0;
    /**
     * Number of rows currently flagged in multi-select mode; toggleSelection raises and lowers it
     * and passes it to the activity title.
     */
    private int selectedCount;
    /**
     * Source rows in display order, headers and the trailing blank row included. flattenData
     * derives flatData from it, so rows drop out of the list by having their enabled flag set, not
     * by being removed here.
     */
    private ArrayList<RewardItem> rewardData = null;
    /**
     * Last holder bound at each adapter position; the bedtime picker listener uses it to reach the
     * bedtime row directly above it.
     */
    private HashMap<Integer, RewardViewHolder> holdersByPosition;
    /**
     * Rows actually shown: rewardData without flagged items, plus one picker row after the
     * expanded item. Every adapter position is an index into this list.
     */
    List<RewardListItem> flatData;

    private boolean multiSelectMode;

    /**
     * Id, position and holder of the one item whose picker row is open. A position of -1 means
     * nothing is open, and flattenData inserts the picker after the row whose id equals
     * expandedItemId.
     */
    private String expandedItemId;
    private int expandedPosition;
    private RewardViewHolder expandedHolder;
    /**
     * Items flagged for deletion in multi-select mode. Only getDeletedRewards creates this set, so
     * it must be called before toggleSelection or resetDeleteFlags use it.
     */
    protected HashSet<RewardItem> deletedRewards;

    /**
     * Starts with no rows. flatData stays null until loadFromEditableProfile runs, so until then
     * getItemCount returns 0 and onBindViewHolder returns early.
     */
    public RewardSummaryAdapter(RewardSummaryActivity a, RecyclerView rv) {
        activity = a;
        context = a;
        recyclerView = rv;
        profile = CircleProfile.getEditableInstance(activity);

        extendedTimeLimitCount = 0;
        bedTimeCount = 0;
        offTimeCount = 0;
        setMultiSelectMode(false);
        setSelectedCount(0);
        expandedPosition = -1;
        expandedItemId = "";

        androidx.core.content.ContextCompat.getColor(activity, R.color.secondary);
    }

    /**
     * Today's limit for a time-limit id, including the extensions currently held in the activity's
     * map. The picker builders treat a result of -1 as no limit.
     */
    private int getLimitForCategory(String tlIdStr) {
        return TimeLimitUtils.getTimeLimitWithRewardToday(getAppContext(), tlIdStr, activity.timeLimitExtensions);
    }

    /**
     * The total limit is looked up under the id "T", the same id loadFromEditableProfile checks
     * for the total row.
     */
    private int getTotalLimit() {
        return getLimitForCategory("T");
    }

    /**
     * One row of flatData. Picker rows are created with no rewardItem, only a viewType, so code
     * that needs a picker's data reads the row above it.
     */
    protected class RewardListItem {
        public RewardItem rewardItem;
        public String label = "Unknown";
        public String id = "";
        public int viewType = 0;

        public RewardListItem() {

        }

        public String toString() {
            return String.format(Locale.ENGLISH, "RewardListItem (%s, %d)" + rewardItem, label, viewType);
        }
    }

    /**
     * Forces every visible row to redraw and lay out again. findViewHolderForAdapterPosition
     * returns null for positions with no attached holder, and those are skipped.
     */
    private void refreshAllHolders() {
        if(recyclerView != null) {
            recyclerView.invalidate();
        }
        RewardViewHolder holder;
        for(int index = 0; index < flatData.size(); index++) {
            holder = (RewardViewHolder)recyclerView.findViewHolderForAdapterPosition(index);
            if(holder == null) {
                AppLog.logVerbose(TAG, "invalidateAllOnUIThread holder NULL, index: " + index);
                continue;
            }
            // Item rows leave this itemView field null, so only headers, pickers and the summary
            // header are redrawn by this branch.
            if(holder.itemView != null) {
                holder.itemView.invalidate();
                holder.itemView.requestLayout();
            }
        }
    }

    /**
     * Colors a detail text: the secondary color when a reward is active, the normal text color
     * otherwise.
     */
    private void tintText(TextView view, boolean state) {
        if(view != null) {
            view.setTextColor(getStateColor(state));
        }
    }

    private Context getAppContext() {
        return context;
    }

    private int getStateColor(boolean isSelected) {
        // True selects the accent color used for active rewards, false the regular text color.
        int colorId = (isSelected) ? R.color.secondary : R.color.text_over_light;
        return androidx.core.content.ContextCompat.getColor(getAppContext(), colorId);
    }

    /**
     * While true, taps on item rows toggle selection instead of opening pickers.
     */
    protected boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /**
     * Rebuilds rewardData from the editable profile and puts each listed reward's current
     * extension into the activity's maps, which binding and the pickers read and write later.
     * Group presence is checked on the profile fetched in the constructor; the details come from
     * the one fetched for c.
     */
    protected void loadFromEditableProfile(Context c) {
        AppLog.logDebug(TAG, "initFromCurrentEditableProfile");

        context = c;
        CircleProfile prof = CircleProfile.getEditableInstance(c);
        List<TimeLimitInfo> timeLimits = prof.getTimeLimitsList();
        List<RewardItem> tmpList = new ArrayList<RewardItem>();

        // Rows are appended in display order: summary header, bedtime group, time-limit group,
        // off-time group, blank row.
        rewardData = new ArrayList<RewardItem>();
        rewardData.add(new RewardItem("reward summary header", 5));

        // late bed time
        if(profile.getBedTimeOnlyRewardCount() > 0) {
            // add header
            BedTimeInfo bedTime = prof.getBedTimeInfoTonight();
            // Tonight's bedtime gets a header and exactly one item. Its extension is stored under
            // its id so the bedtime row and its picker start from it.
            rewardData.add(new RewardItem("late bedtime header", 7));
            // add item
            int curExtensionToday = profile.getOffTimeRewardToday(bedTime.getId());
            rewardData.add(new RewardItem(bedTime, curExtensionToday, 8));
            // The bedtime group count can only reach 1 here, since one bedtime item is added.
            bedTimeCount++;
            activity.offTimeExtensions.put(bedTime.getId(), curExtensionToday);
        }

        // extended time limit
        if(profile.getTimeLimitRewardCount() > 0) {
            // add header
            rewardData.add(new RewardItem("extend time limit header", 6));

            Map<String, List<TimeLimitRewardInfo>> timeLimitExtended = profile.getTimeLimitRewardsMap();
            if(timeLimitExtended != null) {
                Set<String> timeLimitStrings = timeLimitExtended.keySet();
                // Only limits with a positive reward today are listed. Ids are matched to
                // TimeLimitInfo of today's day type without regard to case, and ids with no match
                // are skipped.
                String dayType = prof.isWeekendToday() ? "weekend" : "weekdays";
                for (String id : timeLimitStrings) {

                    int curExtensionToday = prof.getTimeLimitRewardToday(id);
                    if( curExtensionToday <= 0) {
                        continue;
                    }

                    // we now have the timelimitid (id) of one of the extended time limits
                    // time to look up the time limit based on the id to get the time limit minutes
                    CategoryInfo cat = CacheMediator.getInstance().getCachedCategory(id);
                    TimeLimitInfo tli = null;
                    AppLog.logDebug(TAG, "tli id: " + id);
                    // The first time limit that matches both the id and today's day type is used.
                    for (TimeLimitInfo info : timeLimits) {
                        AppLog.logDebug(TAG, "tli name: " + info.getTimeLimitId());
                        if (info.getTimeLimitId().equalsIgnoreCase(id)
                                && dayType.equalsIgnoreCase(info.getTimeLimitDaysStr())) {
                            tli = info;
                            break;
                        }
                    }
                    if(tli == null) {
                        AppLog.logDebug(TAG, "Could not match tlid: " + id + "to time limit info" );
                        continue;
                    }
                    // The total limit goes straight into rewardData, ahead of the sorted category
                    // rows, so it is the first row under the group header.
                    if (id.equalsIgnoreCase("T")) {
                        rewardData.add(new RewardItem(tli, prof.getTimeLimitRewardToday(id), 3));
                    } else {
                        int catId = cat == null ? -1 : cat.getParentCatId();
                        // The parent id is written onto the TimeLimitInfo itself before the item
                        // wraps it.
                        tli.setParentCatId(catId);
                        int timelimitMin = prof.getTimeLimitRewardToday(id);
                        // items with a parent category are type 0, others type 1
                        int viewType = 1;
                        if (catId >= 0) {
                            viewType = 0;
                        }
                        tmpList.add(new RewardItem(tli, timelimitMin, viewType));
                    }

                    // Every listed limit, the total included, gets its extension in the shared map
                    // and counts toward extendedTimeLimitCount. onBindViewHolder unboxes this
                    // entry without a null check.
                    activity.timeLimitExtensions.put(id, curExtensionToday);
                    extendedTimeLimitCount++;
                    AppLog.logDebug(TAG, "tlrewards count:" + extendedTimeLimitCount);
                }

                // sort by category name, total time limit last
                Collections.sort(tmpList, new Comparator<RewardItem>() {
                    public int compare(RewardItem rewardInfo1, RewardItem rewardInfo2) {
                        TimeLimitInfo tli1 = rewardInfo1.getTimeLimit();
                        TimeLimitInfo tli2 = rewardInfo2.getTimeLimit();
                        // A total limit compares greater than anything, so it sorts after all
                        // other rows.
                        if (tli1.isTotalTimeLimit()) {
                            return 1;
                        }
                        if (tli2.isTotalTimeLimit()) {
                            return -1;
                        }

                        String tlId1 = tli1.getTimeLimitId();
                        String tlId2 = tli2.getTimeLimitId();

                        final CacheMediator cacheMediator = CacheMediator.getInstance();
                        CategoryInfo cat1 = cacheMediator.getCachedCategory(tlId1);
                        CategoryInfo cat2 = cacheMediator.getCachedCategory(tlId2);

                        String name1 = cat1 == null ? "" : cat1.getName();
                        String name2 = cat2 == null ? "" : cat2.getName();
                        return name1.compareToIgnoreCase(name2);
                    }
                });

                AppLog.logDebug(TAG, "tmpList START");
                for(RewardItem info: tmpList) {
                    AppLog.logDebug(TAG, "tmpList " + info.getTimeLimit().getTimeLimitId());
                }
                AppLog.logDebug(TAG, "tmpList END");

                // after populating list, add it to rewards
                rewardData.addAll(tmpList);
            }

        }
        // tmpList is reused for the off-time rows, so it is emptied first; the time-limit rows
        // have already been copied into rewardData.
        tmpList.clear();

        // off times
        if(prof.getOffTimeOnlyRewardCount() > 0) {
            // add header
            rewardData.add(new RewardItem("Disabled OffTime", 10));

            List<OffTimeInfo> offTimes = prof.getOffTimeList();
            List<OffTimeRewardInfo> tmpInfoList;
            // Off times with no reward entries are skipped. For the rest, each reward entry dated
            // "0" or today's key adds its own row, and the map keeps the start extension of the
            // last such entry.
            for(OffTimeInfo info: offTimes) {
                tmpInfoList = (List<OffTimeRewardInfo>) prof.getOffTimeRewardsMap().get(info.getId());
                if(tmpInfoList == null || tmpInfoList.isEmpty()) {
                    continue;
                }
                // find if offtime applies today!
                String today = UiHelper.getCurrentDateKey();
                for(OffTimeRewardInfo rwrdInfo: tmpInfoList) {
                    if(!rwrdInfo.getDate().equalsIgnoreCase("0") && !rwrdInfo.getDate().equalsIgnoreCase(today)) {
                        continue;
                    }
                    AppLog.logDebug(TAG, "adding offtime reward");
                    tmpList.add(new RewardItem(info, 11));
                    activity.offTimeExtensions.put(info.getId(), rwrdInfo.getStartExtension());
                    offTimeCount++;
                }

            }
            // Off-time rows are ordered by name, ignoring case; a missing off time sorts as an
            // empty name.
            Collections.sort(tmpList, new Comparator<RewardItem>() {
                public int compare(RewardItem info1, RewardItem info2) {
                    OffTimeInfo oti1 = (OffTimeInfo)info1.getBedTime();
                    OffTimeInfo oti2 = (OffTimeInfo)info2.getBedTime();

                    String name1 = oti1 == null ? "" : oti1.getName();
                    String name2 = oti2 == null ? "" : oti2.getName();

                    int retval = name1.compareToIgnoreCase(name2);
                    AppLog.logDebug(TAG, "compare name1=" + name1 + ", name2=" + name2 + " retval=" + retval);
                    return retval;
                }
            });

            rewardData.addAll(tmpList);
        }

        // A blank row always closes the list.
        TimeLimitInfo blankTli = new TimeLimitInfo();
        rewardData.add(new RewardItem(blankTli, 0, 4));
        // Recreated empty because positions recorded for a previous list no longer apply.
        holdersByPosition = new HashMap<Integer, RewardViewHolder>();
        flattenData();
    }

    /**
     * Posts refreshAllHolders to the UI thread; onBindViewHolder calls this at the end of every
     * bind.
     */
    public void refreshAsync() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshAllHolders();
            }
        });
    }

    /**
     * Fills a row according to its view type. Item rows read the extension for their id from the
     * activity's maps, and picker rows take their data from the row above them in flatData. Every
     * bind ends by scheduling a redraw of all visible rows.
     */
    @Override
    public void onBindViewHolder(final RewardViewHolder holder, int position) {
        if(flatData == null) {
            AppLog.logWarning(TAG, "onBindViewHolder null backing list");
            return;
        }

        // Recorded so the bedtime picker listener can find the bedtime row one position above.
        holder.boundPosition = position;
        holdersByPosition.put(position, holder);
        RewardItem rewardInfo = flatData.get(position).rewardItem;

        String accessEditReward = context.getString(R.string.access_editreward);
        String accessSelectReward = context.getString(R.string.access_selectreward);

        final int viewType = getItemViewType(position);

        switch (viewType) {
            case 5: // reward summary header
                holder.itemView.invalidate();
                break;
            case 6: // extend time limit header
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                groupHolder.titleView.setText(R.string.rewardsextendedtimelimit);
                holder.itemView.invalidate();
                break;

            case 7: // late bedtime header
                GroupViewHolder bedtimeHolder = (GroupViewHolder) holder;
                bedtimeHolder.titleView.setText(R.string.rewardslatebedtime);
                holder.itemView.invalidate();
                break;

            case 10: // disabled off time header
                GroupViewHolder offtimeHolder = (GroupViewHolder) holder;
                offtimeHolder.titleView.setText(R.string.rewardsdisableofftimes);
                holder.itemView.invalidate();
                break;

            case 3:
            case 1:
            case 0:
            default:
                // time limit items
                TimeLimitInfo tli = flatData.get(position).rewardItem.getTimeLimit();
                AppLog.logDebug(TAG, "onBindViewHolder " + position + " " + tli);

                // icon and label
                CategoryInfo catInfo = tli.isTotalTimeLimit() ?
                        new CategoryInfo(-1, "T") :
                        CacheMediator.getInstance().getCachedCategory(String.valueOf(tli.getTimeLimitId()));
                // Unboxed straight from the activity map, so every listed time limit needs an
                // entry, which loadFromEditableProfile provides. The shown minutes are the base
                // limit plus this extension: a 60-minute limit with a 30-minute reward shows 90
                // minutes, tinted because the reward is positive.
                int reward = activity.timeLimitExtensions.get(tli.getTimeLimitId());
                int timeMin = tli.getTimeLimitMinutesInt() + activity.timeLimitExtensions.get(tli.getTimeLimitId());

                // Type 1 rows show only label and duration, type 0 rows also load the category's
                // platform icon circle-cropped, and type 3 is the total row with a fixed label and
                // icon.
                if(viewType == 1) {
                    RewardItemViewHolder titemHolder = (RewardItemViewHolder) holder;
                    AccessibilityHelper.setAccessibilityActions(titemHolder.container, accessEditReward, accessSelectReward);

                    titemHolder.labelView.setText(catInfo.getName());
                    titemHolder.labelView.setContentDescription(context.getString(R.string.access_timelimit) + " " + catInfo.getName());

                    String duration = UiHelper.formatDurationText(timeMin, context);
                        titemHolder.detailView.setText(duration);
                        tintText(titemHolder.detailView, reward > 0);
                } else if(viewType == 0) {
                    RewardItemViewHolder titemHolder = (RewardItemViewHolder) holder;
                    AccessibilityHelper.setAccessibilityActions(titemHolder.container, accessEditReward, accessSelectReward);

                    titemHolder.labelView.setText(catInfo.getName());
                    titemHolder.labelView.setContentDescription(context.getString(R.string.access_timelimit) + " " + catInfo.getName());

                        String duration = UiHelper.formatDurationText(timeMin, context);
                        titemHolder.detailView.setText(duration);
                        tintText(titemHolder.detailView, reward > 0);
                        com.bumptech.glide.Glide.with(context)
                                .load(PlatformIconMap.getPlatformIcon(context, catInfo.getId()))
                                .circleCrop()
                                .into(titemHolder.iconView);
                }
                else if(viewType == 3) {
                    RewardItemViewHolder titemHolder = (RewardItemViewHolder) holder;
                    titemHolder.labelView.setText(R.string.total);
                    // duration and tint it
                    String duration = UiHelper.formatDurationText(timeMin, context);
                        titemHolder.detailView.setText(duration);
                    tintText(titemHolder.detailView, reward > 0);

                    titemHolder.iconView.setImageResource(R.drawable.ic_timelimits);
                }
                break;

            case 11: // disabled off time item
                RewardItemViewHolder offtimeitemHolder = (RewardItemViewHolder) holder;
                // Off-time rows are given only the select-reward accessibility text, because they
                // have no picker to edit.
                AccessibilityHelper.setAccessibilityDescription(offtimeitemHolder.container, accessSelectReward, 32);

                OffTimeInfo info = (OffTimeInfo)flatData.get(position).rewardItem.getBedTime();
                String txt = UiHelper.formatOffTimeRange(info, context);
                offtimeitemHolder.subLabelView.setText(info.getName());
                offtimeitemHolder.subLabelView.setContentDescription(context.getString(R.string.access_disabled) + " " + info.getName());
                offtimeitemHolder.subDetailView.setText(txt);
                // For screen readers, the dash in the time range is replaced by the access_to
                // string.
                offtimeitemHolder.subDetailView.setContentDescription(txt.replace("-", context.getString(R.string.access_to)));
                break;

            case 8: // late bedtime item
                RewardItemViewHolder bedtimeitemHolder = (RewardItemViewHolder) holder;
                // add the accessibility rules
                AccessibilityHelper.setAccessibilityActions(bedtimeitemHolder.container, accessEditReward, accessSelectReward);

                BedTimeInfo bedTime = flatData.get(position).rewardItem.getBedTime();
                AppLog.logDebug(TAG, "onBindViewHolder " + position + " " + bedTime);

                // duration and tint it
                Calendar calBedTime = Calendar.getInstance();
                calBedTime.setTimeInMillis(bedTime.getBedTimeCalendarObject().getTimeInMillis());

                int btIdInt = bedTime.getId();
                Integer extensionObject = activity.offTimeExtensions.get(btIdInt);
                int btExtension = 0;
                if(extensionObject == null) {
                    AppLog.logWarning(TAG, "btExtension null");
                } else {
                    btExtension = (int)extensionObject;
                }
                calBedTime.add(Calendar.MINUTE, btExtension);
                txt = UiHelper.formatTimeStamp(calBedTime, context);
                extensionObject = activity.offTimeExtensions.get(btIdInt);
                int extToday = extensionObject == null ? 0 : (int)extensionObject;

                AppLog.logDebug(TAG, "txt:" + txt + ", extToday: " + extToday);

                String preTxt = context.getString(R.string.rewardlatebedtimetonightat);
                // An extension equal to the bedtime's full duration shows the no-bedtime text
                // instead of a time. With a 120-minute duration, an extension of 120 shows that
                // text, while 30 shows the bedtime moved 30 minutes later.
                if(extToday == bedTime.getDurationMinutes()) {
                    preTxt = "";
                   txt = context.getString(R.string.nobedtimetonight);
                }

                bedtimeitemHolder.detailView.setText(preTxt + " " + txt);

                tintText(bedtimeitemHolder.detailView, extToday > 0);
                break;

            case 9: // late bedtime spinner
                // bt spinner is one row after bt item
                int pos = position - 1;
                BedTimeInfo btInfo = flatData.get(pos).rewardItem.getBedTime();
                int btSpinnerDuration = btInfo.getDurationMinutes();
                Integer extensionSpinnerObject= activity.offTimeExtensions.get(btInfo.getId());
                // Unboxed without a null check, so the bedtime row above must have an entry in
                // offTimeExtensions.
                int btSpinnerExtension = extensionSpinnerObject;
                // The picker's upper index is derived from the bedtime's duration by
                // UiHelper.getBedTimeIndex.
                int bedTimeIndex = UiHelper.getBedTimeIndex(btSpinnerDuration);

                // clear displayed values before changing the range so the picker refreshes
                holder.timePicker.setDisplayedValues(null);
                holder.timePicker.setMinValue(minSpinnerValue);
                holder.timePicker.setMaxValue(bedTimeIndex);
                ArrayList<String> strArr = UiHelper.generateBedTimeDisplayValues(minSpinnerValue, bedTimeIndex, btInfo.getBedTimeCalendarObject(), context);
                String arr[] = new String[strArr.size()];
                arr = strArr.toArray(arr);
                holder.timePicker.setDisplayedValues(arr);
                holder.timePicker.setWrapSelectorWheel(true);

                Integer[] rewardVals = UiHelper.generateBedTimeRewardValues(minSpinnerValue, bedTimeIndex, btInfo.getBedTimeCalendarObject());

                // pickerValues maps each picker index to its reward minutes. rewardVals starts at
                // the lowest index, so index i reads rewardVals[i - minSpinnerValue]; with a
                // lowest index of 0 and an upper index of 4, indices 0 to 4 read rewardVals[0] to
                // rewardVals[4].
                holder.pickerValues = new HashMap<Integer, Integer>();
                int npIdx;
                for(int i = minSpinnerValue; i <= bedTimeIndex; i++) {
                    npIdx = i - minSpinnerValue;
                    int rewardVal = rewardVals[npIdx];
                    holder.pickerValues.put(i, rewardVal);
                }

                AppLog.logDebug(TAG, "onBindViewHolder extension:" + btSpinnerExtension);

                // Selects the index whose reward equals the stored extension, compared numerically
                // after unboxing. Index 1 is used when nothing matches. The chosen index is also
                // written to the bedtime item.
                int curIdxVal = 1;
                for (Map.Entry<Integer, Integer> entry : holder.pickerValues.entrySet()) {
                    if (entry.getValue() == btSpinnerExtension) {
                        curIdxVal = entry.getKey();
                        AppLog.logDebug(TAG, "curIdxVal: " + curIdxVal + " found for:" + entry.getValue());
                        break;
                    }
                }

                AppLog.logDebug(TAG, "curExt" + btSpinnerExtension + ", curIdxVal: " + curIdxVal );
                holder.timePicker.setValue(curIdxVal);
                flatData.get(pos).rewardItem.setIndex(curIdxVal);
                break;

            case 2: // time limit spinner
                ((TimeLimitViewHolder) holder).bindTimeLimitSpinner();
                break;

            case 4: // blank
                break;
        }

        // updates for background color
        if(viewType == 8 ||
                viewType == 1 ||
                viewType == 0 ||
                viewType == 3 ||
                viewType == 11
                ) {
            RewardItemViewHolder titemHolder = (RewardItemViewHolder) holder;
            if(rewardInfo.isEnabled()) {
                titemHolder.container.setBackground(UiHelper.createRippleFromResources(context, R.color.lightgray, R.color.white));
            } else {
                titemHolder.container.setBackground(UiHelper.createRippleFromResources(context, R.color.white, R.color.lightgray));
            }
        }

        refreshAsync();
    }

    /**
     * Layouts are inflated without a parent, so the LayoutParams of their root element are not
     * applied. Each view therefore gets full width and wrapped height set explicitly. Unknown view
     * types throw.
     */
    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RewardViewHolder holder = null;
        View v = null;
        switch(viewType) {
            // time limit items
            case 0:
            case 1:
            case 3:
                // fall through
            case 8: // late bedtime item
                // fall through
            case 11: // disabled off time item
                v =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, null);
                v.setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                // custom view holder
                holder = new RewardItemViewHolder(v, viewType);
                break;

            // group headers
            case 6:
                // fall through
            case 7:
                // fall through
            case 10:
                v =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewardsummary_group, null);
                v.setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                // custom view holder
                holder = new GroupViewHolder(v, viewType);
                break;

            // spinners
            case 9:
                // fall through
            case 2:

                v =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timelimitpicker, null);
                v.setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                // custom view holder
                holder = new TimeLimitViewHolder(v, viewType);
                break;

            // blank row
            case 4:
                v =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, null);
                v.setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                // The blank row keeps its height but is fully transparent.
                v.setAlpha(0.0f);

                break;

            // summary header
            case 5:
                v =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewardsummary_header, null);
                v.setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                AppLog.logDebug(TAG, "onCreateViewHolder rewardssummaryheader");
                break;

            default:
                throw new IllegalStateException("Unrecognized viewtype: " + viewType);
        }

            // Types 4 and 5 get the plain holder; only for type 5 does it store the view in its
            // itemView field.
            if ( holder == null) {
                holder = new RewardViewHolder(v, viewType);
            }


        if(holder.itemView != null) {
            holder.itemView.invalidate();
            holder.itemView.requestLayout();
        }
        return holder;
    }

    /**
     * Removes the item row at a flatData position and drops its extension from the activity's map.
     * When it was the last item of its group, it also removes the header just above it, and the
     * return value says whether that happened. rewardData is left unchanged; the removed header
     * stays out of later flattenData rebuilds because its enabled flag is set.
     */
    public boolean removeItem(int info) {
        int indx2 = info;
        boolean removedHeaderAlso = false;
        if(indx2< 0) {
            AppLog.logWarning(TAG, "remove pos < 0, pos=" + indx2);
            return removedHeaderAlso;
        }
        AppLog.logDebug(TAG, String.format(Locale.getDefault(), "remove BEFORE rewardcounts tl %s offtime %s bedtimes%s", extendedTimeLimitCount, offTimeCount, bedTimeCount));
        RewardItem rewardInfo = flatData.get(indx2).rewardItem;

        // The row above is taken as the group header; it is only removed when the group's count
        // drops to zero.
        int headerIndx = indx2 -1;
        RewardItem headerInfo = flatData.get(headerIndx).rewardItem;
        int type = rewardInfo.getType();
        boolean removeHeader = false;

        // Types 8 and 11 clear their entry in offTimeExtensions; any other type is treated as a
        // time limit and clears timeLimitExtensions. With two time-limit rows, the first removal
        // brings the count to 1 and keeps the header. The second brings it to 0 and removes the
        // header as well.
        if(type == 8) {
            // needs to handle bedtime extensions and header accordingly
            BedTimeInfo btInfo = rewardInfo.getBedTime();
            if(btInfo != null) {
                activity.offTimeExtensions.remove(btInfo.getId());
            }

            removeHeader = --bedTimeCount == 0;

        } else if (type == 11) {
            BedTimeInfo btInfo = rewardInfo.getBedTime();
            if(btInfo != null) {
                activity.offTimeExtensions.remove(btInfo.getId());
            }

            removeHeader = --offTimeCount == 0;

        } else {
            TimeLimitInfo tli = rewardInfo.getTimeLimit();
            if(tli != null) {
                activity.timeLimitExtensions.remove(tli.getTimeLimitId());
            }

            removeHeader =  --extendedTimeLimitCount == 0;
        }

        AppLog.logDebug(TAG, String.format(Locale.getDefault(), "remove AFTER rewardcounts tl %s offtime %s bedtimes%s", extendedTimeLimitCount, offTimeCount, bedTimeCount));


        // Removing a reward is an unsaved change, so the activity's save button is shown.
        activity.showSaveButton();

        AppLog.logDebug(TAG, "removing pos:" + indx2);
        // The item row is removed before the header; the header sits above it, so the header's
        // index is unaffected.
        flatData.remove(indx2);
        int count = 1;

        if(removeHeader) {
            removedHeaderAlso = true;
            // remove the prior header
            AppLog.logDebug(TAG, "removing header at pos:" + headerIndx);
            headerInfo.setEnabled(true);
            flatData.remove(headerIndx);
            count++;
            indx2 = headerIndx;
        }
        // When the header went too, the notified range starts at the header and covers both rows;
        // otherwise it is just the item.
        notifyItemRangeRemoved(indx2, count);

        // dataset has changed, so invalidate all holders
        refreshAllHolders();
        return removedHeaderAlso;
    }

    /**
     * Removes every flagged row, then rebuilds flatData from rewardData, where flagged items and
     * emptied headers are skipped. Walking from the end keeps the indices below each removal
     * pointing at the same rows.
     */
    protected void removeSelectedItems() {
        AppLog.logDebug(TAG, "removeSelectedItems mFlatData.size() BEFORE=" + flatData.size());
        for (int i = flatData.size() - 1; i >= 0; i--) {
            RewardItem rewardInfo = flatData.get(i).rewardItem;
            if (rewardInfo.isEnabled()) {
                AppLog.logDebug(TAG, "removeSelectedItems pos=" + i);
                removeItem(i);
            }
        }
        AppLog.logDebug(TAG, "removeSelectedItems mFlatData.size() AFTER=" + flatData.size());

        flattenData();
    }

    /**
     * Clears the flag on every item in deletedRewards, so flattenData shows them again on its next
     * run. The set itself is not emptied.
     */
    protected void resetDeleteFlags() {
        AppLog.logDebug(TAG, "resetRewardDeleteFlags count" + deletedRewards.size());
        for(RewardItem info: deletedRewards) {
            info.setEnabled(false);
            AppLog.logDebug(TAG, "resetRewardDeleteFlags setDelete false for " + info);
        }

    }
    protected void setMultiSelectMode(boolean enabled) {
        multiSelectMode = enabled;
    }

    protected void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    @Override
    public int getItemCount() {
        // Zero until the first flattenData call creates flatData.
        return flatData == null ? 0 : flatData.size();
    }

    @Override
    public int getItemViewType(int position) {
        RewardListItem listItem = flatData.get(position);
        // A null row in flatData is reported as the blank type.
        if ( listItem == null) {
            return 4;
        } else {
            return listItem.viewType;
        }
    }

    /**
     * Click handler for off-time rows: it toggles selection, and only in multi-select mode.
     */
    private class ItemClickListener implements View.OnClickListener {
        RewardItemViewHolder holder;
        ItemClickListener(RewardItemViewHolder holder) {
            this.holder = holder;
        }
        public void onClick(View view) {
            // this will get called if onlongClick does not happen when in multi select mode
            AppLog.logDebug(TAG, "onClick");

            if(!isMultiSelectMode()) {
                return;
            }

            holder.toggleSelection(holder.getAdapterPosition());
        }
    }

    /**
     * Long-press handler for item rows; it returns true in every case, so the press is always
     * consumed. In multi-select mode it toggles the row. While a picker is open it does nothing.
     * Otherwise it starts multi-select mode in the activity and selects this row.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        RewardViewHolder holder;
        ItemLongClickListener(RewardViewHolder holder) {
            this.holder = holder;
        }
        public boolean onLongClick(View view) {

            AppLog.logDebug(TAG, "onLongClick");
            view.announceForAccessibility(context.getString(R.string.access_selectedreward));
            if(isMultiSelectMode()) {
                AppLog.logDebug(TAG, "onLongClick already in multi select mode");
                if(holder instanceof RewardItemViewHolder) {
                    ((RewardItemViewHolder)holder).toggleSelection(holder.getAdapterPosition());
                }
                return true;
            }

            if(expandedPosition >= 0) {
                return true;
            }

            RewardSummaryActivity editTimeLimitActivity = (RewardSummaryActivity)view.getContext();
            editTimeLimitActivity.startMultiSelectMode();

            if(holder instanceof RewardItemViewHolder) {
                ((RewardItemViewHolder)holder).toggleSelection(holder.getAdapterPosition());
            }
            return true;
        }
    }

    /**
     * Base holder with a slot for every view any row type uses; subclasses fill only the ones
     * their type needs.
     */
    public class RewardViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field hides RecyclerView.ViewHolder.itemView. Code reading holder.itemView through
         * this type gets this field, which is set only for the summary header, group headers and
         * picker holders.
         */
        View itemView;
        TextView labelView;
        TextView subLabelView;
        TextView detailView;
        TextView subDetailView;
        TextView titleView;
        ImageView iconView;
        ImageView chevronView;
        View separatorView;
        NumberPicker timePicker;

        /**
         * Adapter position of the last bind, or -1 before the first one.
         */
        int boundPosition = -1;
        /**
         * Filled on each bind of a bedtime picker, mapping picker index to reward minutes.
         */
        HashMap<Integer, Integer> pickerValues;

        public RewardViewHolder(View v, int viewType) {
            super(v);
            if (viewType == 5) {
                itemView = v;
            }
        }
    }

    /**
     * Holder for the three group header types; binding sets the title text.
     */
    public class GroupViewHolder extends RewardViewHolder {

        public GroupViewHolder(View v, int viewType) {
            super(v, viewType);
            itemView = v;

            // initialize
            if (viewType == 6 ||
                    viewType == 7 ||
                    viewType == 10) {
                titleView = (TextView) v.findViewById(R.id.txtRewardLabel);

            } else {
                AppLog.logWarning(TAG, "Incorrect type");
            }
        }
    }

    /**
     * Holder for item rows of types 0, 1, 3, 8 and 11. Types 0, 1, 3 and 8 open their picker on a
     * tap and enter multi-select on a long press. Type 11 has no picker, so a tap only toggles
     * selection.
     */
    public class RewardItemViewHolder extends RewardViewHolder {
        View container;
        ImageView icon;
        ContainerClickListener containerClickListener;
        ItemLongClickListener longClickListener;
        ItemClickListener clickListener;

        public RewardItemViewHolder(View v, int viewType) {
            super(v, viewType);

            if(viewType == 3 ||
                    viewType == 1 ||
                    viewType == 0 ||
                    viewType == 8 ||
                    viewType == 11) {
                // common init
                timePicker = null;
                container = v.findViewById(R.id.item_list_container);

                // we dont need these so, going to hide them forever
                container.findViewById(com.tornevan.circle.R.id.description).setVisibility(View.GONE);
                container.findViewById(R.id.initial).setVisibility(View.GONE);

                separatorView = v.findViewById(R.id.separator);
                separatorView.setVisibility(View.VISIBLE);

                // chevron
                chevronView = (ImageView)v.findViewById(R.id.action);
                chevronView.setVisibility(View.VISIBLE);
                chevronView.setImageResource(R.drawable.ic_chevron_closed);
            }

            // initialize
            if(viewType == 3 ||
                    viewType == 1 ||
                    viewType == 0) {
                labelView = (TextView)v.findViewById(R.id.label);
                detailView = (TextView)v.findViewById(R.id.detail);
                detailView.setVisibility(View.VISIBLE);
                iconView = (ImageView)v.findViewById(com.tornevan.circle.R.id.icon);

                // Type 1 rows have no parent category, so their icon is hidden. The total row uses
                // the time-limits icon, and type 0 rows get their icon when bound.
                if (viewType == 1) {
                    iconView.setVisibility(View.GONE);
                    iconView.setImageResource(R.drawable.ic_timelimits);
                } else if (viewType == 3) {
                    iconView.setImageResource(R.drawable.ic_timelimits);
                }

                longClickListener = new ItemLongClickListener(this);
                container.setOnLongClickListener(longClickListener);

                containerClickListener = new ContainerClickListener(this);
                container.setOnClickListener(containerClickListener);
            } else if (viewType == 8) {
                labelView = (TextView)v.findViewById(R.id.label);
                labelView.setText(R.string.bedtime);
                icon = (ImageView)v.findViewById(com.tornevan.circle.R.id.icon);
                icon.setImageResource(R.drawable.ic_bedtime);

                detailView = (TextView)v.findViewById(R.id.detail);
                detailView.setVisibility(View.VISIBLE);

                longClickListener = new ItemLongClickListener(this);
                container.setOnLongClickListener(longClickListener);

                containerClickListener = new ContainerClickListener(this);
                container.setOnClickListener(containerClickListener);
            } else if(viewType == 11) {
                container = v.findViewById(R.id.item_list_container);

                subLabelView = (TextView)v.findViewById(R.id.label);
                subDetailView = (TextView)v.findViewById(R.id.detail);
                subDetailView.setVisibility(View.VISIBLE);
                icon = (ImageView)v.findViewById(com.tornevan.circle.R.id.icon);
                icon.setImageResource(R.drawable.ic_focustime);

                // The chevron was made visible in the common setup above; off-time rows hide it
                // again because they never expand.
                chevronView.setVisibility(View.GONE);
                longClickListener = new ItemLongClickListener(this);
                container.setOnLongClickListener(longClickListener);

                clickListener = new ItemClickListener(this);
                container.setOnClickListener(clickListener);
            }

        }

        /**
         * Flips the item's enabled flag, which marks it for deletion, and keeps selectedCount, the
         * row background, deletedRewards and the activity title in step with it. A negative
         * position, which getAdapterPosition reports for a holder no longer tied to a row, is
         * ignored.
         */
        private void toggleSelection(int pos) {
            if(pos < 0) {
                AppLog.logWarning(TAG, "selectItem pos < 0, pos=" + pos);
                return;
            }

            RewardListItem item = flatData.get(pos);

            RewardItem info = item.rewardItem;
            if(info.isEnabled()) {
                info.setEnabled(false);
            }
            else {
                info.setEnabled(true);
            }

            if (info.isEnabled()) {
                selectedCount++;
                container.setBackground(UiHelper.createRippleFromResources(context, R.color.lightgray, R.color.white));
                deletedRewards.add(info);
            } else {
                selectedCount--;
                container.setBackground(UiHelper.createRippleFromResources(context, R.color.white, R.color.lightgray));

                deletedRewards.remove(info);
            }

            RewardSummaryActivity rewardSummaryActivity = (RewardSummaryActivity)container.getContext();
            rewardSummaryActivity.updateMultiSelectTitle(getSelectedCount());
        }
    }

    /**
     * Holder for picker rows. Type 2 edits a time limit's reward through npInfo, which maps picker
     * indices to labels and minutes and is rebuilt on each bind; type 9 edits the bedtime through
     * pickerValues. Both write the chosen minutes into the activity's maps, refresh the item row
     * above and show the save button.
     */
    public class TimeLimitViewHolder extends RewardViewHolder {
        DayLookupTable npInfo;
        NumberPicker.OnValueChangeListener timeLimitListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The picker row sits right under its item, so the item is at index - 1.
                int index = getAdapterPosition();
                if (index < 0) {
                    AppLog.logDebug(TAG, "onValueChange adapter position negative");
                    return;
                }

                AppLog.logDebug(TAG,"onValueChange pos" + index + ", newVal=" + newVal);

                // setting what the spinner is
                RewardItem rewardInfo = flatData.get(index - 1).rewardItem;
                rewardInfo.setIndex(newVal);

                // The first entry is announced as is; any other entry is announced after the
                // add-time prefix.
                String valueStr = picker.getDisplayedValues()[newVal];
                if (newVal == 0) {
                    picker.announceForAccessibility(valueStr);
                } else {
                    String accessAddTime = getAppContext().getString(R.string.access_addtime) + " " + valueStr;
                    picker.announceForAccessibility(accessAddTime);
                }
                String timeLimitStr = "";
                int idxValue = -1;
                if (npInfo != null) {
                    AppLog.logDebug(TAG, "onValueChange got item");
                    timeLimitStr = npInfo.getLabel(newVal);
                } else {
                    AppLog.logDebug(TAG, "onValueChange npInfo null 1");
                }
                // A value of -1 from the mapping is stored as 0 minutes. When there is no mapping
                // at all, the extension stays -1.
                if(npInfo != null) {
                    idxValue = npInfo.getValueAt(newVal);
                    idxValue = idxValue == -1 ? 0 : idxValue;
                } else {
                    AppLog.logDebug(TAG, "onValueChange npInfo null 2");
                }

                AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "onValueChange newVal=%d, extension=%d, timeLimitStr=%s", newVal, idxValue, timeLimitStr));
                TimeLimitInfo tli = rewardInfo.getTimeLimit();

                String timeLimitStr2 = tli.getTimeLimitId();

                // The new extension replaces the stored one. The item row is updated in place when
                // it is on screen and rebound otherwise. A 45-minute limit with a picker value
                // mapping to 15 shows 60 minutes, tinted.
                activity.timeLimitExtensions.put(timeLimitStr2, idxValue);
                AppLog.logDebug(TAG, "onValueChange map.get tlIdStr:" + timeLimitStr2 + ", extension: " + String.valueOf(activity.timeLimitExtensions.get(timeLimitStr2)));

                String txt = UiHelper.formatDurationText(tli.getTimeLimitMinutesInt() + idxValue, picker.getContext());
                RewardViewHolder thisHolder = (RewardViewHolder) recyclerView.findViewHolderForAdapterPosition(index - 1);
                if (thisHolder != null) {
                    tintText(thisHolder.detailView, idxValue > 0);
                    thisHolder.detailView.setText(txt);
                } else {
                    notifyItemChanged(index - 1);
                }

                activity.showSaveButton();
            }
        };
        NumberPicker.OnValueChangeListener bedTimeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Context c = picker.getContext();
                // the bedtime item is bound one row above this spinner
                RewardViewHolder itemHolder = holdersByPosition.get(boundPosition - 1);
                AppLog.logDebug(TAG, "onValueChange newVal:" + newVal);

                // pickerValues was filled when this holder was bound, so it maps the new index to
                // its reward minutes.
                int dv = pickerValues.get(newVal);
                AppLog.logDebug(TAG, "onValueChange newVal:" + newVal + ", extension:" + dv);

                // must announce actions:
                String valueStr = picker.getDisplayedValues()[newVal];
                // The first and last entries are announced alone; every other entry follows the
                // bedtime-tonight prefix.
                int maxIdx = picker.getDisplayedValues().length - 1;
                if (newVal == 0 || newVal == maxIdx) {
                    picker.announceForAccessibility(valueStr);
                } else {
                    String accessBedTimeTonight =
                            getAppContext().getString(R.string.access_bedtimetonight) + valueStr;
                    picker.announceForAccessibility(accessBedTimeTonight);
                }

                // The chosen index is kept on the bedtime item, and the minutes go into
                // offTimeExtensions under its id, which the bedtime row reads on its next bind.
                flatData.get(boundPosition - 1).rewardItem.setIndex(newVal);
                AppLog.logDebug(TAG, "onValueChange rewardInfo.setIdxValue newVal:" + newVal);

                BedTimeInfo bedTimeToday = flatData.get(boundPosition - 1).rewardItem.getBedTime();
                activity.offTimeExtensions.put(bedTimeToday.getId(), dv);

                // The text follows the same rule as binding: bedtime plus extension, or the
                // no-bedtime text when the extension equals the full duration.
                Calendar bedTimeCal = bedTimeToday.getBedTimeCalendarObject();
                bedTimeCal.add(Calendar.MINUTE, dv);

                String txt = UiHelper.formatTimeStamp(bedTimeCal, c);
                tintText(itemHolder.detailView, dv > 0);

                String preTxt = c.getString(R.string.rewardlatebedtimetonightat);
                if(dv == bedTimeToday.getDurationMinutes()) {
                    preTxt = "";
                    txt = c.getString(R.string.nobedtimetonight);
                }
                itemHolder.detailView.setText(preTxt + " " + txt);

                activity.showSaveButton();
            }
        };

        /**
         * Type 2 pickers start with the full option list from Constants and are narrowed on bind.
         * Both types block focus on the picker's children so its inner text field cannot take
         * focus.
         */
        public TimeLimitViewHolder(View v, int viewType) {
            super(v, viewType);
            itemView = v;

            if(viewType == 2) {
                timePicker = (NumberPicker) v.findViewById(R.id.npTimeLimit);
                labelView = null;
                detailView = null;
                iconView = null;

                timePicker.setMinValue(0);
                timePicker.setMaxValue(Constants.optionCount - 1);
                timePicker.setDisplayedValues(Constants.labels);
                timePicker.setOnValueChangedListener(timeLimitListener);
                timePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            } else if(viewType == 9) {
                timePicker = (NumberPicker) v.findViewById(R.id.npTimeLimit);
                timePicker.setOnValueChangedListener(bedTimeListener);
                timePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            }
        }

        /**
         * Rebuilds npInfo and the picker range for the time limit in the row above, then selects
         * the picker index for its stored extension. updateNumberPicker must run first, because
         * getCountAt reads the mapping it builds.
         */
        private void bindTimeLimitSpinner() {
            AppLog.logDebug(TAG, "bindTimeLimitSpinner");

            int pos = getAdapterPosition();
            int refPos = pos - 1;

            RewardItem rewardInfo = flatData.get(refPos).rewardItem;
            TimeLimitInfo tliFull = rewardInfo.getTimeLimit();
            updateNumberPicker(tliFull);

            int timeLimitMinutes = tliFull.getTimeLimitMinutesInt();
            String timeLimitName = tliFull.getName();
            String timeLimitIdStr = tliFull.getTimeLimitId();
            String timeLimitMinutesStr = tliFull.getTimeLimitMinutesStr();

            // get the extension for this time limit and map it to a picker index
            int timeLimitIdxExtension = activity.timeLimitExtensions.get(timeLimitIdStr);
            int timeLimitNpIdx = npInfo.getCountAt(timeLimitIdxExtension);

            timePicker.setValue(timeLimitNpIdx);


            AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "spinner name=%s, tlIdStr=%s, tlMinsStr=%s, tlNpIdx=%d, tlMins=%d, extension=%d",
                    timeLimitName, timeLimitIdStr, timeLimitMinutesStr, timeLimitNpIdx, timeLimitMinutes, timeLimitIdxExtension));


        }

        /**
         * Chooses picker bounds by kind of limit: the total limit first, then ids that
         * UiHelper.isInRangeB accepts, then all others as categories. Ids past the total check are
         * parsed with Integer.valueOf, so they must be numeric.
         */
        private void updateNumberPicker(TimeLimitInfo tliInfo) {
            AppLog.logDebug(TAG, "updateNP");

            if(tliInfo == null) {
                AppLog.logWarning(TAG, "updateNP tlInfo null");
                return;
            }

            String idStr = tliInfo.getTimeLimitId();

            if(tliInfo.isTotalTimeLimit()) {
                AppLog.logDebug(TAG, "updateNP isTotalTimeLimit");
                updateTotalPicker();
                return;
            }

            if(UiHelper.isInRangeB(Integer.valueOf(idStr))) {
                AppLog.logDebug(TAG, "updateNP isPlatform");
                updatePlatformPicker();
            } else {
                AppLog.logDebug(TAG, "updateNP Category");
                updateCategoryPicker();
            }
        }

        /**
         * The range runs from the smallest reward that lifts the category to the value from
         * getMaxChildTimeLimit up to the largest that keeps it within the total limit. With a
         * total of 180, a category limit of 60 today and 90 from getMaxChildTimeLimit, the range
         * is 30 to 120 minutes, turned into picker indices by getIndexForValueWithOffset.
         */
        private void updateCategoryPicker() {
            AppLog.logDebug(TAG, "updateNPCategory");

            int pos = getAdapterPosition();
            RewardItem rewardInfo = flatData.get(pos - 1).rewardItem;
            String idStr = rewardInfo.getTimeLimit().getTimeLimitId();

            int totalTLMins = getTotalLimit();
            // A result of -1 means no total limit, so the cap becomes Constants.maxMinutes.
            if(totalTLMins == -1) {
                AppLog.logDebug(TAG, "updateNPCategory no total limit, set to max");
                totalTLMins = Constants.maxMinutes;
            }
            Context context = getAppContext();
            int categoryTimeLimitToday = TimeLimitUtils.getTimeLimitToday2(context, idStr);
            // can be negative when the total limit is exceeded
            int maxPossibleReward = totalTLMins - categoryTimeLimitToday;
            int rewardedToday = TimeLimitUtils.getMaxChildTimeLimit(context, idStr, activity.timeLimitExtensions);
            int maxPossibleReward2 = rewardedToday - categoryTimeLimitToday;
            maxPossibleReward2 = maxPossibleReward2 < 0 ? 0 : maxPossibleReward2;

            int minNpIdx = TimeLimitUtils.getIndexForValueWithOffset(maxPossibleReward2, true);
            int maxNpIdx = TimeLimitUtils.getIndexForValueWithOffset(maxPossibleReward, true);
            AppLog.logDebug(TAG, String.format(Locale.ENGLISH,
                    "updateNPCategory minNpIdx=%d, maxNpIdx=%d, maxPossibleRewardMins=%d,totalLimit=%d, maxChildLimit=%d, currentLimit=%d, idStr=%s",
                    minNpIdx, maxNpIdx, maxPossibleReward, totalTLMins, rewardedToday, categoryTimeLimitToday, idStr));

            npInfo = TimeLimitUtils.getValueMappingWithZero(minNpIdx, maxNpIdx, false);

            String[] npContent = CircleUtils.toStringArray(npInfo.getLabels());
            if(minNpIdx == 1) {
                // the first entry is 0
                npContent[0] = "(No Reward)";
            }

            // The top entry is labelled as the total limit only when a real total limit exists.
            int lastIdx = npContent.length - 1;
            if(totalTLMins != Constants.maxMinutes) {
                npContent[lastIdx] = "Total Time Limit";
            }

            setPickerValues(0, npInfo.getLastKey(), npContent);

        }

        /**
         * The cap is the lower of the total limit and the parent category's limit, minus the
         * platform's own limit today. A -1 for either limit means no limit and becomes
         * Constants.maxMinutes. A total of 180, a parent of 120 and a platform limit of 30 allow
         * up to 90 extra minutes, with the top entry labelled by the parent's name. The lower end
         * is always 0, labelled as no reward.
         */
        private void updatePlatformPicker() {

            int pos = getAdapterPosition();
            AppLog.logDebug(TAG, "updateNPPlatform pos=" + pos);

            CacheMediator cacheMediator = CacheMediator.getInstance();
            CategoryInfo catInfo = flatData.get(pos - 1).rewardItem.getTimeLimit();
            // The parent category id comes from the cached category for the platform's id. That
            // parent's cached entry later supplies the name for the top label.
            CategoryInfo priorCategory = cacheMediator.getCachedCategory(catInfo.getTimeLimitId());
            String tlIdStr = catInfo.getTimeLimitId();
            int parentCatId = priorCategory.getParentCatId();
            String parentCatIdStr = String.valueOf(parentCatId);

            int totalTLMins = getTotalLimit();
            int parentTLMins = getLimitForCategory(parentCatIdStr);

            int platformTLMins = TimeLimitUtils.getTimeLimitToday2(getAppContext(), tlIdStr);

            if(totalTLMins == -1) {
                AppLog.logDebug(TAG, "updateNPPlatform no total limit, set to max");
                totalTLMins = Constants.maxMinutes;
            }
            if(parentTLMins == -1) {
                AppLog.logDebug(TAG, "updateNPPlatform no parent limit, set to max");
                parentTLMins = Constants.maxMinutes;
            }
            int maxNpIdx;
            int minValueOfTotalParent = Math.min(totalTLMins, parentTLMins);
            if(minValueOfTotalParent == Integer.MAX_VALUE) {
                maxNpIdx = Constants.minuteValues.length - 1;
                AppLog.logDebug(TAG, "updateNPPlatform maxNpIdx set to max possible, " + maxNpIdx);
            } else {
                maxNpIdx = TimeLimitUtils.getIndexForValueWithOffset(Math.min(totalTLMins, parentTLMins) - platformTLMins, true);
                AppLog.logDebug(TAG, "updateNPPlatform maxNpIdx set to difference, " + maxNpIdx);
            }

            // The mapping starts at index 0, and its last key becomes the picker's upper bound in
            // place of the index computed above.
            npInfo = TimeLimitUtils.buildValueMapping(0, maxNpIdx, false, false);
            maxNpIdx = npInfo.getLastKey();

            String[] npContent = CircleUtils.toStringArray(npInfo.getLabels());
            npContent[0] = "(No Reward)";

            int topRow = npContent.length - 1;
            // When both limits are equal the parent label wins, because it is checked first.
            if(minValueOfTotalParent == parentTLMins) {
                npContent[topRow] = CacheMediator.getInstance().getCachedCategory(parentCatIdStr).getName() + " Limit";
            } else if (minValueOfTotalParent == totalTLMins) {
                npContent[topRow] = "Total Time Limit";
            }

            setPickerValues(0, maxNpIdx, npContent);

            AppLog.logDebug(TAG, String.format(Locale.ENGLISH,
                    "updateNPPlatform totalTLMins=%d, parentTLMins=%d, platformTLMins=%d, maxNpIdx=%d, parentCatId=%d, parentCatIdStr=%s, tlIdStr=%s, ",
                    totalTLMins, parentTLMins, platformTLMins, maxNpIdx, parentCatId, parentCatIdStr,tlIdStr));

        }

        /**
         * Reward range for the total limit. The minimum lifts the total to the value from
         * getMaxTimeLimitWithReward, floored at 0, and the maximum reaches Constants.maxMinutes. A
         * total of 120 with 150 from getMaxTimeLimitWithReward needs at least 30 extra minutes.
         */
        private void updateTotalPicker() {
            AppLog.logDebug(TAG, "updateNPTotal");
            Context context;

            context = getAppContext();
            int max = TimeLimitUtils.getMaxTimeLimitWithReward(context, activity.timeLimitExtensions);
            int totalTimeLimit2 = TimeLimitUtils.getTotalTimeLimit2(context);
            int maxPossibleReward = max - totalTimeLimit2;
            maxPossibleReward = maxPossibleReward < 0 ? 0 : maxPossibleReward;
            int minIdx = TimeLimitUtils.getIndexForValueWithOffset(maxPossibleReward, true);

            int maxIdx = TimeLimitUtils.getIndexForValueWithOffset(Constants.maxMinutes - totalTimeLimit2, true);
            AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "updateNPTotal minNpIdx=%d, maxNpIdx=%d, maxPossibleRewardMins=%d, minPossibleRewardMins=%d",
                    minIdx, maxIdx, Constants.maxMinutes - totalTimeLimit2, maxPossibleReward));

            this.npInfo = TimeLimitUtils.getValueMappingWithZero(minIdx, maxIdx, false);

            String[] npContent = CircleUtils.toStringArray(npInfo.getLabels());
            if(minIdx == 1) {
                npContent[0] = "(No Reward)";
            }

            setPickerValues(0, npInfo.getLastKey(), npContent);

        }

        /**
         * Reapplies the range, labels and timeLimitListener through UiHelper; only the type 2
         * picker builders call it.
         */
        public void setPickerValues(int low, int high, String[] values) {
            UiHelper.setupNumberPicker(timePicker, low, high, values, timeLimitListener);
        }
    }

    /**
     * Click handler for rows that can expand. In multi-select mode it only toggles selection.
     * Otherwise it closes the open picker, then either stops, if the clicked row was the open one,
     * or opens a picker under the clicked row.
     */
    private class ContainerClickListener implements View.OnClickListener {
        RewardViewHolder holder;

        ContainerClickListener(RewardViewHolder holder) {
            this.holder = holder;
        }
        public void onClick(View view) {
            int adapterPos = holder.getAdapterPosition();
            AppLog.logDebug(TAG, "itemView onClick " + adapterPos);

            if(multiSelectMode) {
                if(holder instanceof RewardItemViewHolder) {
                    ((RewardItemViewHolder)holder).toggleSelection(adapterPos);
                }
                return;
            }

            // remove the highlight from the previously expanded item
            if (expandedHolder != null) {
                UiHelper.rotateChevron(expandedHolder.chevronView, false);
            }

            // collapse previous
            RewardListItem priorItem = null;
            if(expandedPosition >= 0) {
                priorItem = flatData.get(expandedPosition);
                AppLog.logDebug(TAG, "itemView onClick itemToCollapse=" + priorItem);
            }

            RewardListItem itemToToggleOn = flatData.get(adapterPos);
            AppLog.logDebug(TAG, "container onClick itemToExpand=" + itemToToggleOn);
            String clickedItemId = itemToToggleOn.id;
            // Rows are matched by id rather than position, so the open row is still recognized
            // after positions shift.
            boolean clickedOnExpandedItem = clickedItemId.equals(expandedItemId);

            if(clickedOnExpandedItem) {
                // it was previously expanded
                AppLog.logDebug(TAG, "onClick collapsing expanded item");

                AppLog.logDebug(TAG, "onClick notifyItemRangeRemoved=" + (adapterPos + 1) + "-1");
                // The open picker is always the row right after its item.
                notifyItemRangeRemoved(adapterPos + 1, 1);
                UiHelper.rotateChevron(holder.chevronView, false);

                expandedPosition = -1;
                expandedItemId = "";
                expandedHolder = null;
            } else {
                // new item is being expanded

                if(expandedPosition >= 0 && priorItem != null) {
                    AppLog.logDebug(TAG, "onClick collapsing expanded item");
                    AppLog.logDebug(TAG, "onClick notifyItemRangeRemoved=" + (adapterPos + 1) + "-1");
                    notifyItemRangeRemoved(expandedPosition + 1, 1);
                }

                AppLog.logDebug(TAG, "onClick expanding item");

                expandedItemId = itemToToggleOn.id;
                expandedPosition = holder.getAdapterPosition();
                expandedHolder = holder;

                UiHelper.rotateChevron(holder.chevronView, true);

                // Clicking the item at position 3 inserts its picker at position 4.
                notifyItemRangeInserted(expandedPosition + 1, 1);
                AppLog.logDebug(TAG, "onClick notifyItemRangeInserted=" + (adapterPos + 1) + "-1");

            }

            boolean expanded = !clickedOnExpandedItem;
            if(holder != null) {
                if(holder.labelView != null) {
                    holder.labelView.setSelected(expanded);
                }

                if(holder.detailView != null) {
                    holder.detailView.setSelected(expanded);
                }
            }

            // flattenData runs last, so flatData gains or loses the picker row to match the
            // notifications sent above.
            flattenData();
        }
    }

    /**
     * Rebuilds flatData from rewardData. It skips items whose enabled flag is set and adds a
     * picker row after the item whose id equals expandedItemId: type 9 under the bedtime, type 2
     * under time limits. The list object is reused, so it is cleared rather than replaced.
     */
    protected void flattenData() {
        AppLog.logDebug(TAG, "flattenData START");
        if (flatData == null) {
            flatData = new ArrayList<RewardListItem>();
        } else {
            flatData.clear();
        }
        AppLog.logDebug(TAG, "flattenData START mData.size():" + rewardData.size());
        AppLog.logDebug(TAG, "flattenData START mFlatData.size():" + flatData.size());
        RewardListItem addMe;
        for(RewardItem info: rewardData) {
            AppLog.logDebug(TAG, "flattenData info info.isToBeDeleted()=" + info.isEnabled());
            if(info.isEnabled()) {
                AppLog.logDebug(TAG, "flattenData skipping " + info);
                continue;
            }
            int viewType = info.getType();

            addMe = new RewardListItem();
            AppLog.logDebug(TAG, "flattenData " + info + ", viewType: " + viewType);
            addMe.viewType = viewType;
            addMe.id = info.getId();
            addMe.rewardItem = info;

            flatData.add(addMe);
            AppLog.logDebug(TAG, "flattenData addMe=" + addMe.toString());

            // the expanded item gets its spinner as the next row
            if (info.getId().equalsIgnoreCase(expandedItemId)) {
                addMe = new RewardListItem();

                if(viewType == 8) {
                    addMe.viewType = 9;
                } else if (viewType == 3 ||
                        viewType == 1 ||
                        viewType == 0 ) {
                    addMe.viewType = 2;
                } else {
                    // should not happen
                    AppLog.logWarning(TAG, "flattenData expanded id has incorrect viewType=" + viewType);
                }

                flatData.add(addMe);

                AppLog.logDebug(TAG, "flattenData adding spinner as child");
            }
        }
        AppLog.logDebug(TAG, "flattenData END mData.size():" + rewardData.size());
        AppLog.logDebug(TAG, "flattenData END mFlatData.size():" + flatData.size());
    }

    /**
     * Creates the set on first use; this must happen before any selection is toggled.
     */
    protected HashSet<RewardItem> getDeletedRewards() {
        if(deletedRewards == null) {
            deletedRewards = new HashSet<RewardItem>();
        }

        return deletedRewards;
    }

    protected int getSelectedCount() {
        return selectedCount;
    }
}
