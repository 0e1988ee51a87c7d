/*
 * Builds the rows of a time-limit list from a list of CategoryInfo entries: header rows, platform
 * and category limit rows, a daily-total row, and a number-picker row placed right after the row
 * whose id matches expandedId. setData stores the entries, clears the expansion and calls
 * flattenData, which rebuilds flatData; getItemCount, getItemViewType and onBindViewHolder all
 * read flatData by adapter position. Clicking a limit row updates expandedId and expandedPosition,
 * sends remove or insert notifications and rebuilds flatData so the picker appears or disappears
 * beneath that row. The picker holder works out its allowed range from parent, child and total
 * limits found in categories, then writes the chosen minutes back into the owning TimeLimitInfo
 * and marks the activity dirty. setActivity and setRecyclerView must be called before views are
 * created or clicked, because activity and recyclerView are used without null checks.
 */
package app.timelimits;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.DayLookupTable;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.CustomNumberPicker;
import com.telleria.circlehome.ui.PlatformIconMap;
import com.telleria.circlehome.ui.timelimits.TimeLimitsActivity;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.TimeLimitUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import constraints.TimeLimitConstraint;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter whose inner holders share its fields directly: categories, flatData, the expansion
 * state, activity and recyclerView.
 */
public class TimeLimitsAdapter extends
        RecyclerView.Adapter<TimeLimitsAdapter.BaseViewHolder> {
    /**
     * Source entries from setData. flattenData iterates them, and the picker holder scans them for
     * parent and child limits, so this list must be set before either runs.
     */
    ArrayList<CategoryInfo> categories;
    /**
     * One entry per visible row, so an index here is an adapter position. It is created on the
     * first flatten and then cleared and refilled in place on every later flatten.
     */
    ArrayList<FlatItem> flatData;
    private TimeLimitsActivity activity = null;

    private RecyclerView recyclerView = null;
    /**
     * Holder whose chevron was last rotated open. A click on a different row uses it to rotate
     * that chevron closed. setData does not reset it.
     */
    private CategoryViewHolder expandedHolder = null;
    private static final String TAG = "j6.u";

    /**
     * Adapter position of the expanded row, or -1 when none is expanded. The picker row sits at
     * expandedPosition + 1.
     */
    private int expandedPosition = -1;
    /**
     * Category id of the expanded row, or -1 when none is expanded. flattenData inserts a picker
     * after each entry with this id.
     */
    private int expandedId = -1;

    /**
     * Base holder for every row type. Subclasses may reassign nameView to a different view.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * The name of the category/platform.
         */
        TextView nameView;

        public BaseViewHolder(View itemView) {
            super(itemView);

            // findViewById returns null when the layout has no view with this id, which is why
            // later code null-checks nameView.
            nameView = itemView.findViewById(R.id.txtTimeLimitCategoryName);
        }

    }

    /**
     * Holder for platform and category rows, and the base of DailyViewHolder. A click on the row
     * toggles the picker beneath it.
     */
    public class CategoryViewHolder extends BaseViewHolder {
        private final String tag = CategoryViewHolder.class.getCanonicalName();
        public TextView timeView;
        public ImageView platformIcon;
        public ImageView chevron;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.txtTimeLimitCategoryTime);
            platformIcon = itemView.findViewById(R.id.imgTimeLimitsPlatform);
            chevron = itemView.findViewById(R.id.imgEndChevron);
            // Use a software layer for the platform icon
            if (platformIcon != null)
                platformIcon.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);

            // The clickListener field initializer runs right after super() and before this body,
            // so the listener is already assigned here.
            itemView.setOnClickListener(clickListener);
        }

        /**
         * Toggles the picker under this row. Example: flatData is [header, platform@1, category@2]
         * with nothing expanded, and the category is clicked. isExpanding is true, so
         * expandedPosition becomes 2, range (3,1) is inserted, and flattenData adds the picker at
         * index 3. A second click on the same row removes (3,1) and resets both expansion fields
         * to -1.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the expansion fields change, because it marks where the old
                // picker currently sits.
                final int prevPos = expandedPosition;
                final int position = CategoryViewHolder.this.getAdapterPosition();
                // 75dp converted to pixels; used below as the gap from the top when scrolling to
                // the expanded row.
                int scaledOffset = (int) UiHelper.dpToPx(activity.getApplicationContext(), 75);

                AppLog.logDebug(tag, "Scaled offset: " + scaledOffset);
                AppLog.logDebug(tag, "container onClick pos=" + position);
                FlatItem itemToCollapse = null;
                // flatData still has the old layout at this point, so expandedPosition indexes the
                // row that is currently open.
                if (expandedPosition >= 0) {
                    itemToCollapse = flatData.get(expandedPosition);
                    AppLog.logDebug(tag, "container onClick itemToCollapse=" + itemToCollapse);
                }

                // Closes the previously open row's chevron only when it belongs to another holder.
                // This holder's chevron is set at the rotateChevron call below.
                if ((expandedHolder != null) && (!CategoryViewHolder.this.equals(expandedHolder))) {
                    UiHelper.rotateChevron(expandedHolder.chevron, false);
                }

                FlatItem itemToExpand = flatData.get(position);
                AppLog.logDebug(tag, "onClick itemToExpand=" + itemToExpand);

                // Ids are compared rather than positions, so clicking the row that is already open
                // means collapse.
                boolean isExpanding = itemToExpand.id != expandedId;

                UiHelper.rotateChevron(chevron, isExpanding);

                // Collapse path: the picker rows follow the clicked row directly, and childCount
                // is 1 for every limit row built by flattenData.
                if (!isExpanding) {
                    int start = position + 1;
                    int count = itemToExpand.childCount;

                    AppLog.logDebug(tag, "container onClick notifyItemRangeRemoved=" + (start) + "-" + (count));
                    notifyItemRangeRemoved(start, count);

                    expandedId = -1;
                    expandedPosition = -1;

                } else {
                    int start2, count2;
                    // Switching from another open row: its picker is removed first, at its old
                    // position.
                    if (prevPos >= 0 && itemToCollapse != null && itemToCollapse.childCount > 0) {
                        start2 = prevPos + 1; count2 = itemToCollapse.childCount;
                        notifyItemRangeRemoved(start2, count2);

                        AppLog.logDebug(tag, "container onClick notifyItemRangeRemoved=" + (position+1) + "-" + count2);
                    }

                    expandedId = itemToExpand.id;
                    // Read again rather than reusing position, because getAdapterPosition accounts
                    // for the removal just announced. Example: the row at 1 is open with its
                    // picker at 2, and the row at 4 is clicked. After removing (2,1) this returns
                    // 3, and the new picker is inserted at 4.
                    expandedPosition = getAdapterPosition();
                    expandedHolder = CategoryViewHolder.this;

                    start2 = expandedPosition + 1; count2 = itemToExpand.childCount;

                    notifyItemRangeInserted(start2, count2);
                    AppLog.logDebug(tag, "container onClick notifyItemRangeInserted=" + (position+1) + "-" + count2);

                }

                // The cast requires recyclerView to use a LinearLayoutManager.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                mLayoutManager.scrollToPositionWithOffset(expandedPosition, scaledOffset);

                int firstVisListPosition = mLayoutManager.findFirstVisibleItemPosition();
                int lastVisListPosition = mLayoutManager.findLastVisibleItemPosition();

                // Clears the selected state on every visible name, so that only the clicked row
                // can be marked selected just below.
                for(int position2 = firstVisListPosition; position2 <= lastVisListPosition; position2++) {
                    BaseViewHolder holder2 = (BaseViewHolder)recyclerView.findViewHolderForAdapterPosition(position2);
                    if (holder2 != null && holder2.nameView != null) {
                        holder2.nameView.setSelected(false);
                    }
                }

                if (nameView != null) {
                    nameView.setSelected(isExpanding);
                }

                // Rebuilds flatData so its row count matches the insert or remove just announced.
                // flattenData places the picker after the entry whose id is now expandedId.
                flattenData();
            }
        };

    }


    /**
     * Returns the minutes of the first daily-total row in flatData, or Integer.MAX_VALUE when
     * there is no such row or the list is empty, meaning no total bound. The value is the snapshot
     * taken by flattenData, so a picker change shows up here only after the next flatten.
     */
    private int getTotalTime() {
        if (flatData == null || flatData.isEmpty()) {
            AppLog.logDebug(TAG, "getTotalTime mFlatData null/empty");
            return Integer.MAX_VALUE;
        }

        for(FlatItem item : flatData) {
            if (FlatItem.VIEWTYPE_TOTALTIME == item.type) {
                int totalTime = item.minutes;
                AppLog.logDebug(TAG, "getTotalTime found total time limit=" + totalTime);
                return totalTime;
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Holder for the daily-total row, which also shows the profile photo or initial and a message
     * built from the profile name.
     */
    public class DailyViewHolder extends CategoryViewHolder {
        public DailyViewHolder(View itemView) {
            super(itemView);

            // containerDailyTime must exist in item_timelimituserdaily, because its click listener
            // is set without a null check.
            container = itemView.findViewById(R.id.containerDailyTime);
            photo = itemView.findViewById(R.id.imgProfileSettingsPhoto);
            dailyMsg = itemView.findViewById(R.id.txtTimeLimitDailyMsg);
            initial = itemView.findViewById(R.id.txtInitial);

            // Removes the row-wide listener set by the CategoryViewHolder constructor, so only the
            // container toggles the picker.
            itemView.setOnClickListener(null);
            container.setOnClickListener(clickListener);
        }

        LinearLayout container;
        ImageView photo;
        TextView dailyMsg;
        TextView initial;
    }

    /**
     * Holder for plain section headers, which use a different text view id and hide their divider.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.txtItemString);               // the text
            View divider = itemView.findViewById(R.id.itemdivider);
            // The divider must exist in item_text_header, because it is hidden without a null
            // check.
            divider.setVisibility(View.GONE);
        }

    }

    /**
     * Holder for the picker row. Its owning limit row is always at adapterPosition - 1.
     * lookupTable maps each picker index to minutes and a label, and it is rebuilt by
     * updateNumberPicker on every bind.
     */
    public class PickerViewHolder extends BaseViewHolder {
        CustomNumberPicker numberPicker;
        private DayLookupTable lookupTable;

        /**
         * Collects the bounds for the owning row's picker. For the total row, only the total
         * changes, to its own minutes. For a top-level row (parent id -1), the parent bound is its
         * own minutes and the child bound is the smallest child limit other than -1; for example,
         * children of 30 and -1 give 30. For a child row, the parent bound is the parent's minutes
         * and the child bound is its own.
         */
        private TimeLimitConstraint getTimeLimitConstraint() {
            String tag2 = TAG + "_constraint";
            final int adapterPosition = PickerViewHolder.this.getAdapterPosition();
            AppLog.logDebug(TAG, "getTimeLimitConstraint pos" + adapterPosition);
            // The owning limit row directly precedes the picker.
            final int pos = adapterPosition - 1;
            if (pos < 0 || pos >= flatData.size()) {
                // An all-zero constraint is returned when the picker has no owning row in
                // flatData.
                return new TimeLimitConstraint(0, 0, 0, 0, 0);
            }
            final FlatItem flatItem = flatData.get(pos);

            final int viewType = flatItem.type;
            if (viewType != FlatItem.VIEWTYPE_PLATFORM &&
                    viewType != FlatItem.VIEWTYPE_CATEGORY &&
                    viewType != FlatItem.VIEWTYPE_TOTALTIME) {
                AppLog.logWarning(TAG, "holder not a time limit item, cancelling. viewtype=" + viewType);
                return new TimeLimitConstraint(0, 0, 0, 0, 0);
            }

            final TimeLimitInfo timeLimitInfo = (TimeLimitInfo)flatItem.category;

            final String timeLimitId = timeLimitInfo.getTimeLimitId();
            final int id = timeLimitInfo.getId();
            final int parentId = timeLimitInfo.getParentCatId();
            // Starts from the daily-total row's snapshot. Only the total row itself replaces this
            // value with its live minutes.
            int totalTime = getTotalTime(); //default total time limit setting

            AppLog.logDebug(tag2, String.format(Locale.getDefault(),
                    "Time limit id=%d, time limit id=%s parent id=%d", id, timeLimitInfo.getTimeLimitId(), parentId));
            // A parent category id of -1 marks a top-level entry.
            boolean isTimeLimitChild = parentId != -1;
            boolean isTotalTimeLimit = "T".equalsIgnoreCase(timeLimitId);

            int totalLimit = Integer.MAX_VALUE;
            int parentTimeLimit = Integer.MAX_VALUE;
            int childTimeLimit = Integer.MAX_VALUE;
            if (isTotalTimeLimit) {
                //Total time constraint
                totalTime = timeLimitInfo.getTimeLimitMinutesInt();
            } else if (!isTimeLimitChild) {
                parentTimeLimit = timeLimitInfo.getTimeLimitMinutesInt();
                //Get minimum time limit of the child categories
                int minTimeLimitOfChildren = Integer.MAX_VALUE;
                // Scans every entry for children of this row. Children whose limit is -1 are
                // skipped, so they never become the minimum.
                for (CategoryInfo childCategory : categories) {
                    if (childCategory instanceof TimeLimitInfo) {
                        TimeLimitInfo limitChild = (TimeLimitInfo) childCategory;
                        if (limitChild.getParentCatId() == timeLimitInfo.getId()) {
                            if (limitChild.getTimeLimitMinutesInt() < minTimeLimitOfChildren
                                    && limitChild.getTimeLimitMinutesInt() != -1) {
                                minTimeLimitOfChildren = limitChild.getTimeLimitMinutesInt();
                            }
                        }
                    }
                }
                childTimeLimit = minTimeLimitOfChildren;
            } else {
                TimeLimitInfo parentInfo = null;
                // Takes the first entry with the parent's id that is a TimeLimitInfo. A matching
                // entry of another type is logged and the scan continues.
                for (CategoryInfo parentCategory : categories) {
                    if (parentCategory.getId() == parentId) {
                        if (parentCategory instanceof TimeLimitInfo) {
                            parentInfo = (TimeLimitInfo) parentCategory;
                            break;
                        } else {
                            AppLog.logWarning(TAG, "Expected time limit at this position in list. parent id=" +
                                    String.format(Locale.getDefault(), "%d", parentId));
                        }
                    }
                }

                // When no parent is found, both the parent and child bounds stay at
                // Integer.MAX_VALUE.
                if (parentInfo != null) {
                    parentTimeLimit = parentInfo.getTimeLimitMinutesInt();
                    childTimeLimit = timeLimitInfo.getTimeLimitMinutesInt();
                }

            }

            //Update limit values to viable range for time picker max.
            if (parentTimeLimit == -1) parentTimeLimit = Integer.MAX_VALUE;
            // -1 means no limit. Turning it into Integer.MAX_VALUE makes Math.min and the
            // MAX_VALUE checks in the update methods treat it as unbounded.
            if (childTimeLimit == -1) childTimeLimit = Integer.MAX_VALUE;
            if (totalTime == -1) totalTime = Integer.MAX_VALUE;

            //Get concrete constraints for time limit and return it.
            totalLimit = totalTime;
            AppLog.logDebug(tag2, String.format(Locale.ENGLISH,
                    "Time limits total=%d, parent=%d, child=%d, isTotalTimeLimit=%b",
                    totalLimit, parentTimeLimit, childTimeLimit, isTotalTimeLimit));
            // The argument order is child, parent, total, id, parentId, and the getters in the
            // update methods read these back.
            return new TimeLimitConstraint(childTimeLimit, parentTimeLimit,
                    totalLimit, id, parentId);
        }

        /**
         * Converts the chosen picker index into minutes and a label through lookupTable. It stores
         * the minutes on the owning TimeLimitInfo, refreshes that row's time text and
         * accessibility, and marks the activity dirty.
         */
        NumberPicker.OnValueChangeListener valueListener = new NumberPicker.OnValueChangeListener () {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                final int adapterPosition = PickerViewHolder.this.getAdapterPosition();
                // getAdapterPosition returns -1 (NO_POSITION) when the holder has no position in
                // the adapter, so there is no owning row to update.
                if (adapterPosition < 0) {
                    AppLog.logDebug(TAG, "pos is negative!");
                    return;
                }
                final int pos = adapterPosition - 1;
                AppLog.logDebug(TAG, "onValueChange pos" + adapterPosition + ", newVal=" + newVal);

                final FlatItem flatItem = flatData.get(pos);
                final TimeLimitInfo category = (TimeLimitInfo)flatItem.category;

                // Stays -1 and empty when lookupTable has not been built yet.
                int timeLimitVal = -1;
                String timeLimitStr = "";
                boolean isNoLimit = false;

                DayLookupTable npLookupTable = PickerViewHolder.this.lookupTable;
                if (npLookupTable != null) {
                    timeLimitVal = npLookupTable.getValueAt(newVal);
                    timeLimitStr = npLookupTable.getLabel(newVal);
                } else {
                    AppLog.logDebug(TAG, "onValueChange npInfo null 2");
                }

                AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "onValueChange newVal=%d, timeLimitVal=%d, timeLimitStr=%s", newVal, timeLimitVal, timeLimitStr));

                // Alert user if reward only set selected.
                if (timeLimitVal == 0) {
                    TimeLimitUtils.showRewardOnlyAlert(category, activity);
                }

                // Update data value and create the time limit string for display.
                category.setTimeLimit(timeLimitVal);

                // The "No Limit" label is blanked, so limit rows show empty time text, as they do
                // when bound with an empty string.
                isNoLimit = "No Limit".equalsIgnoreCase(timeLimitStr);
                if (isNoLimit) {
                    AppLog.logDebug(TAG, "onValueChanged: No Limit str");
                    timeLimitStr = "";
                }

                // The daily-total row shows the localized no-limit text instead of a blank.
                if (flatItem.type == FlatItem.VIEWTYPE_TOTALTIME) {
                    if (!Validation.isNotEmpty(timeLimitStr)) {
                        timeLimitStr = PickerViewHolder.this.itemView.getContext().getString(R.string.timelimits_nolimit);
                    }
                }

                // Update the ui if currently showing this category as corresponding CategoryViewHolder.
                RecyclerView.ViewHolder categoryViewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
                // If the owning row is on screen, its text is updated in place. Otherwise
                // notifyItemChanged makes the next bind read the new value from the TimeLimitInfo.
                if (categoryViewHolder != null && categoryViewHolder instanceof CategoryViewHolder) {
                    TextView timeLabelTextView = ((CategoryViewHolder) categoryViewHolder).timeView;
                    if (timeLabelTextView != null) {
                        timeLabelTextView.setText(timeLimitStr);

                        String dispLabel = timeLabelTextView.getText().toString();
                        // An empty label hides the time text from accessibility and announces the
                        // picker's first displayed label instead.
                        if (dispLabel.isEmpty()) {
                            timeLabelTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            final String noLimitTitle = ((NumberPicker) numberPicker).getDisplayedValues()[0];
                            timeLabelTextView.announceForAccessibility(noLimitTitle);
                        } else {
                            timeLabelTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            timeLabelTextView.setContentDescription(timeLimitStr);
                            timeLabelTextView.announceForAccessibility(timeLimitStr);
                        }
                    }
                } else {
                    AppLog.logDebug(TAG, "holder null/not timeLimitVH don't update tv");
                    notifyItemChanged(pos);
                }

                // Tells the activity that limits changed since they were loaded.
                activity.setTimeLimitDirty(true);
            }
        };

        /**
         * Sets the picker range for a non-platform category. The lower end is the index of the
         * largest limit among its platform children. The upper end is the index of the
         * constraint's parent limit, or the last index of Constants.minuteValues when that limit
         * is unbounded.
         */
        private void updateCategoryPicker() {
            AppLog.logDebug(TAG, "updateNPCategory");

            TimeLimitConstraint constraint = getTimeLimitConstraint();
            int parentLimit = constraint.getParentLimit();
            int id = constraint.getId();

            // maxChildLimit returns 0 when the category has no child limits.
            int maxMinutesIndex = TimeLimitUtils.getIndexForValueWithOffset(maxChildLimit(id), true);
            if (parentLimit == Integer.MAX_VALUE) {
                lookupTable = TimeLimitUtils.getValueMappingWithZero(maxMinutesIndex,
                        Constants.minuteValues.length - 1, true);
            } else {
                lookupTable = TimeLimitUtils.getValueMappingWithZero(maxMinutesIndex,
                        TimeLimitUtils.getIndexForValueWithOffset(parentLimit, true), true);
            }
            // Picker indices run from 0 to the table's last key, labelled with the table's labels.
            setRange(0, lookupTable.getLastKey(), CircleUtils.toStringArray(lookupTable.getLabels()));
        }

        /**
         * Returns the largest limit among view-type-1 TimeLimitInfo entries whose parent is catId,
         * or 0 if there are none. Example: children of 30, -1 and 90 give 90. A -1 never beats the
         * starting 0, so no-limit children are ignored.
         */
        private int maxChildLimit(int catId) {
            int maxChild = 0;

            AppLog.logDebug(TAG, "gMCLFPC 0, catId=" + catId);
            for(CategoryInfo item : categories) {
                if (1 == item.getViewType() && item instanceof TimeLimitInfo) {
                    int parentCatId = ((TimeLimitInfo)item).getParentCatId();
                    if (parentCatId == catId) {
                        String timeLimitName = item.getName();
                        String timeLimitStr = ((TimeLimitInfo)item).getTimeLimitStr();
                        int timeLimitVal =((TimeLimitInfo)item).getTimeLimitMinutesInt();
                        String logStr = "gMCLFPC found same parentCatId for";
                        logStr += timeLimitName + ", mins=" + timeLimitVal;
                        AppLog.logDebug(TAG, logStr);
                        if (timeLimitVal > maxChild) {
                            AppLog.logDebug(TAG, "gMCLFPC update max=" + timeLimitVal);
                            maxChild = timeLimitVal;
                        }
                    }
                }

                AppLog.logDebug(TAG, "gMCLFPC 2");
            }

            AppLog.logDebug(TAG, "gMCLFPC maxChild=" + maxChild);
            return maxChild;
        }

        /**
         * Returns the largest limit over all view-type 1 and 2 TimeLimitInfo entries, or 0 if
         * there are none. Example: limits of 45, 120 and -1 give 120.
         */
        private int maxLimit() {
            int maxLimit = 0;
            String timeLimitName;

            AppLog.logDebug(TAG, "gMLET 0, catId=");
            for(CategoryInfo item : categories) {
                int viewType = item.getViewType();
                if ((1 == viewType) || (2 == viewType)) {
                    if (!(item instanceof TimeLimitInfo)) {
                        continue;
                    } else {
                        int timeLimitVal = ((TimeLimitInfo)item).getTimeLimitMinutesInt();
                        if (timeLimitVal > maxLimit) {
                            timeLimitName = item.getName();
                            AppLog.logDebug(TAG, "gMLET maxLimit=" + timeLimitVal + ", updated by " + timeLimitName);
                            maxLimit = timeLimitVal;
                        }
                    }
                }
            }

            AppLog.logDebug(TAG, "gMLET maxLimit=" + maxLimit);
            return maxLimit;
        }

        /**
         * The daily-total picker starts at the index of the largest platform or category limit and
         * runs to the end of Constants.minuteValues.
         */
        private void updateTotalPicker() {
            int maxMinutesIndex = TimeLimitUtils.getIndexForValueWithOffset(maxLimit(), true);
            lookupTable = TimeLimitUtils.getValueMappingWithZero(maxMinutesIndex,
                    Constants.minuteValues.length - 1, true);
            setRange(0, lookupTable.getLastKey(), CircleUtils.toStringArray(lookupTable.getLabels()));
        }

        /**
         * A platform picker always starts at index 0. It ends at the index of the smaller of the
         * child and parent bounds; for example, an unbounded child and a parent of 120 give 120.
         * When both are unbounded, it ends at the last index of Constants.minuteValues. Label 0 is
         * then replaced with the parent's name.
         */
        private void updatePlatformPicker() {
            AppLog.logDebug(TAG, "updateNPPlatform");

            TimeLimitConstraint constraint = getTimeLimitConstraint();
            int parentLimit = constraint.getParentLimit();
            int childLimit = constraint.getChildLimit();
            int parentId = constraint.getParentId();
            int minLimit = Math.min(childLimit, parentLimit);

            if (minLimit == Integer.MAX_VALUE) {
                lookupTable = TimeLimitUtils.getValueMapping(0, Constants.minuteValues.length - 1);
            } else {
                lookupTable = TimeLimitUtils.getValueMapping(0, TimeLimitUtils.getIndexForValueWithOffset(minLimit, true));
            }
            int maxLabelId = lookupTable.getLastKey();
            String[] labelValues = CircleUtils.toStringArray(lookupTable.getLabels());

            //Update minimum value label for current time limit
            updatePlatformMinLabel(labelValues, parentId);
            setRange(0, maxLabelId, labelValues);
        }

        /**
         * Overwrites labelValues[0] in place before the array reaches setRange, using the parent's
         * name followed by " Limit", or an empty string when the parent is not cached or has no
         * name. labelValues must not be empty.
         */
        private void updatePlatformMinLabel(String[] labelValues, int id) {
            String parentIdCat = String.valueOf(id);
            // The parent is looked up in the shared category cache by its id converted to a
            // string.
            CategoryInfo parentCat = CacheMediator.getInstance().getCachedCategory(parentIdCat);
            String sLabelLimit = "";
            if (parentCat != null) {
                AppLog.logDebug(TAG, "updateNpPlatform parent name=" + parentCat.getName());
                if (Validation.isNotEmpty(parentCat.getName())) {
                    sLabelLimit = parentCat.getName() + " Limit";
                }
            }

            labelValues[0] = sLabelLimit;
            AppLog.logDebug(TAG, "updateNPMinDisplayVal " + sLabelLimit);
        }

        /**
         * Chooses one of three picker setups for the owning row: total, platform, or category.
         * Whichever runs assigns lookupTable, which the spinner bind then reads.
         */
        private void updateNumberPicker(TimeLimitInfo timeLimitInfo) {
            AppLog.logDebug(TAG, "updateNP");
            if (timeLimitInfo == null) {
                AppLog.logWarning(TAG, "updateNP tlInfo null");
                return;
            }

            String timeLimitId = timeLimitInfo.getTimeLimitId();
            boolean isTotal = timeLimitInfo.isTotalTimeLimit();

            if (isTotal) {
                AppLog.logDebug(TAG, "updateNP isTotalTimeLimit");
                updateTotalPicker();
                return;
            }

            // Integer.valueOf throws NumberFormatException on a non-numeric id, so only ids that
            // parse reach this call.
            boolean isPlatform = UiHelper.isInRangeB(Integer.valueOf(timeLimitId));
            if (isPlatform){
                AppLog.logDebug(TAG, "updateNP isPlatform");
                updatePlatformPicker();
            } else {
                AppLog.logDebug(TAG, "updateNP Category");
                updateCategoryPicker();
            }
        }

        /**
         * Starts with the default range from Constants until a bind replaces it.
         */
        public PickerViewHolder(View itemView) {
            super(itemView);
            numberPicker = itemView.findViewById(R.id.npTimeLimit);
            setRange(0, Constants.optionCount-1, Constants.labels);
        }

        /**
         * Each call also attaches valueListener again through UiHelper.setupNumberPicker.
         */
        public void setRange(int minIndex, int maxIndex, String[] values) {
            UiHelper.setupNumberPicker(numberPicker, minIndex, maxIndex, values, valueListener);
        }
    }

    /**
     * One visible row. childCount is the number of picker rows the row owns (1 for limit rows,
     * otherwise 0). minutes is a snapshot of the limit taken when flattenData ran. The default id
     * of -2 differs from the -1 that expandedId uses for "none expanded".
     */
    public class FlatItem {
        public String name;
        public Drawable icon;
        public int id;
        public int minutes;
        public int childCount;
        public int type;

        public CategoryInfo category;

        /**
         * These codes double as the RecyclerView view types that onCreateViewHolder switches on.
         */
        public static final int VIEWTYPE_HEADER = 0;
        public static final int VIEWTYPE_PLATFORM = 1;
        public static final int VIEWTYPE_CATEGORY = 2;
        public static final int VIEWTYPE_SPINNER = 3;
        public static final int VIEWTYPE_TOTALTIME = 4;

        public FlatItem() {
            name = "Unknown"; icon = null;
            id = -2; minutes = 0; childCount = 0; type = VIEWTYPE_CATEGORY;
        }

        @Override
        public String toString() {
            return String.format("TimeLimitItem (%s,%d,%d,%d,%d) " +
                    icon, name, minutes, type, id, childCount);
        }
    }

    //returns flattened list size
    @Override
    public int getItemCount() {
        // Returns 0 before the first setData, because flatData is created only when flattenData
        // runs.
        return (flatData == null ? 0 : flatData.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is treated as a category row.
        FlatItem item = flatData.get(position);
        if (item == null) return FlatItem.VIEWTYPE_CATEGORY;
        return item.type;
    }

    /**
     * Fills each holder from flatData. A picker row reads its settings from the row just above it.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final int elementType = getItemViewType(position);
        final FlatItem faObj = flatData.get(position);
        final CategoryInfo category = faObj.category;
        final Context context = holder.itemView.getContext();
        // Generic "edit time limit" description set on the whole row of limit types.
        String accessTimeLimit = holder.itemView.getContext().getString(R.string.access_edittimelimit);

        AppLog.logDebug(TAG, "onBindViewHolder pos=" + position + ", " + elementType + ", " + faObj.toString());

        switch (elementType) {
            case FlatItem.VIEWTYPE_CATEGORY: {
                CategoryViewHolder t = (CategoryViewHolder) holder;
                AccessibilityHelper.setDescription(t.itemView, accessTimeLimit);
                TimeLimitInfo timeLimitInfo = (TimeLimitInfo)category;
                // A row with no name is not expandable, so the chevron is hidden and clicks are
                // disabled.
                if (faObj.name == null) {
                    t.chevron.setVisibility(View.GONE);
                    t.itemView.setClickable(false);
                } else {
                    t.chevron.setVisibility(View.VISIBLE);
                    t.itemView.setClickable(true);
                }

                String timeLimitStr = timeLimitInfo.getTimeLimitStr();
                t.timeView.setText(timeLimitStr);
                t.nameView.setContentDescription(t.nameView.getText());
                if (!Validation.isNotEmpty(timeLimitStr)) {
                    // A blank time string is hidden from accessibility, so screen readers skip the
                    // empty text.
                    t.timeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                t.timeView.setContentDescription(timeLimitInfo.getTimeLimitStr());

                if (t.platformIcon != null) {
                    Drawable platformIcon= PlatformIconMap.getPlatformIcon(this.activity, category.getId());
                    // Glide loads the platform drawable into the icon with a circular crop.
                    com.bumptech.glide.Glide.with(context).load(platformIcon).circleCrop().into(t.platformIcon);
                }

                if (t.nameView != null) {

                    t.nameView.setText(category.getName());
                    t.nameView.setContentDescription(category.getName() + " " + activity.getString(R.string.access_timelimit));
                }
                break;
            }

            case FlatItem.VIEWTYPE_PLATFORM: {
                CategoryViewHolder t = (CategoryViewHolder) holder;
                AccessibilityHelper.setDescription(t.itemView, accessTimeLimit);
                TimeLimitInfo timeLimitInfo = (TimeLimitInfo)category;
                // The platform branch does the same binding as the category branch, on its own
                // layout.
                if (faObj.name == null) {
                    t.chevron.setVisibility(View.GONE);
                    t.itemView.setClickable(false);
                } else {
                    t.chevron.setVisibility(View.VISIBLE);
                    t.itemView.setClickable(true);
                }

                String timeLimitStr = timeLimitInfo.getTimeLimitStr();
                t.timeView.setText(timeLimitStr);
                t.nameView.setContentDescription(t.nameView.getText());
                if (!Validation.isNotEmpty(timeLimitStr)) {
                    t.timeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                t.timeView.setContentDescription(timeLimitInfo.getTimeLimitStr());

                if (t.platformIcon != null) {
                    Drawable platformIcon= PlatformIconMap.getPlatformIcon(this.activity, category.getId());
                    com.bumptech.glide.Glide.with(context).load(platformIcon).circleCrop().into(t.platformIcon);
                }

                if (t.nameView != null) {

                    t.nameView.setText(category.getName());
                    t.nameView.setContentDescription(category.getName() + " " + activity.getString(R.string.access_timelimit));
                }
                break;
            }

            case FlatItem.VIEWTYPE_SPINNER: {
                PickerViewHolder t = (PickerViewHolder) holder;
                // The owning limit row is directly above the picker, at position - 1.
                TimeLimitInfo timeLimitInfo = (TimeLimitInfo)flatData.get(position - 1).category;
                t.updateNumberPicker(timeLimitInfo);
                final int timeLimitMinutes = timeLimitInfo.getTimeLimitMinutesInt();
                final String timeLimitName = timeLimitInfo.getName();
                final String timeLimitStr= timeLimitInfo.getTimeLimitMinutesStr();

                // Must follow updateNumberPicker, because that call assigns the lookupTable used
                // here to turn the current minutes into a picker index.
                int position2 = t.lookupTable.getCountAt(timeLimitMinutes);
                t.numberPicker.setValue(position2);
                if (t.nameView != null) {
                    t.nameView.setText(category.getName());
                    t.nameView.setContentDescription(category.getName());
                }

                AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "spinner %s, %s, %d", timeLimitName, timeLimitStr, position2));

                break;
            }

            //using base class for global

            case FlatItem.VIEWTYPE_HEADER: {
                BaseViewHolder t = holder;
                // Headers show only the entry's name.
                if (t.nameView != null) t.nameView.setText(category.getName());
                break;
            }

            case FlatItem.VIEWTYPE_TOTALTIME: {
                DailyViewHolder t = (DailyViewHolder) holder;

                // The daily-total row shows the editable profile's name in its message, along with
                // its avatar.
                CircleProfile prof = CircleProfile.getEditableInstance(context);
                AccessibilityHelper.setDescription(t.itemView, accessTimeLimit);
                TimeLimitInfo timeLimitInfo = (TimeLimitInfo)category;
                // An empty limit string falls back to the localized no-limit text.
                String timeLimitStr = Validation.isNotEmpty(timeLimitInfo.getTimeLimitStr())
                        ? timeLimitInfo.getTimeLimitStr()
                        : context.getString(R.string.timelimits_nolimit);
                t.timeView.setText( timeLimitStr );
                t.dailyMsg.setText(
                            UiHelper.replaceResourceText(context, R.string.timelimitsdaily_msg,
                                                            R.string.textreplace_name, prof.getName()));

                UiHelper.setProfileAvatarView(context, prof, t.photo, t.initial);

                if (timeLimitStr.isEmpty()) {
                    t.timeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                t.timeView.setContentDescription(timeLimitInfo.getTimeLimitStr());
            }
        }
    }

    //requires viewType
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates a layout and picks a holder type for each view type. The two limit types share
        // CategoryViewHolder but use different layouts.
        BaseViewHolder vH;
        View v;

        LayoutInflater inflater = activity.getLayoutInflater();
        switch(viewType) {
            case FlatItem.VIEWTYPE_PLATFORM:
                v = inflater.inflate(R.layout.item_timelimitplatform, parent, false);
                vH = new CategoryViewHolder(v);
                break;

            case FlatItem.VIEWTYPE_CATEGORY:
                v = inflater.inflate(R.layout.item_timelimitcategory, parent, false);
                vH = new CategoryViewHolder(v);
                break;

            case FlatItem.VIEWTYPE_SPINNER:
                v = inflater.inflate(R.layout.item_timelimitpicker, parent, false);
                vH = new PickerViewHolder(v);
                break;

            case FlatItem.VIEWTYPE_TOTALTIME:
                v = inflater.inflate(R.layout.item_timelimituserdaily, parent, false);
                vH = new DailyViewHolder(v);
                break;

            // Any unknown view type falls through to the header layout.
            default:
            case FlatItem.VIEWTYPE_HEADER:
                v = inflater.inflate(R.layout.item_text_header, parent, false);
                vH = new HeaderViewHolder(v);
                break;
        }

        return vH;
    }

    public void setActivity(TimeLimitsActivity act) {
        activity = act;
    }

    /**
     * Replaces the entries and clears the expansion, so no picker row is built. expandedHolder is
     * left unchanged.
     */
    public void setData(ArrayList<CategoryInfo> newData) {
        categories = newData;
        expandedPosition = -1;
        expandedId = -1;
        flattenData();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Rebuilds flatData from categories. Source view type 0 becomes a header, 1 a platform, 2 a
     * category, and 4 is skipped. Any other type becomes the daily-total row if it is a total
     * TimeLimitInfo, otherwise a category. Example: [header id 0, platform id 5, category id 7]
     * with expandedId 7 gives [header, platform, category, picker].
     */
    protected void flattenData() {
        if (flatData == null) {
            flatData = new ArrayList<>();
        } else {

            flatData.clear();
        }

        for(CategoryInfo entry: categories) {
            int viewType = entry.getViewType();
            final FlatItem addMe = new FlatItem();

            AppLog.logVerbose(TAG, "flattenData " + entry.getName() + ", viewType: " + viewType);

            // Entries of view type 4 get no row.
            if (viewType == 4) {
                continue;
            }

            if (viewType == 1) {
                AppLog.logVerbose(TAG, "flattenData VIEWTYPE_FILTERPLATFORM");
                // Platform rows keep their icon in the FlatItem.
                addMe.icon = PlatformIconMap.getPlatformIcon(activity.getApplicationContext(), entry.getId());
            }

            addMe.category = entry;
            addMe.name = entry.getName();
            addMe.id = entry.getId();

            AppLog.logVerbose(TAG, "flattenData viewType: " + viewType);

            int type;
            if (viewType == 0) {
                type = FlatItem.VIEWTYPE_HEADER;
            } else if (viewType == 1) {
                type = FlatItem.VIEWTYPE_PLATFORM;
            } else if ((viewType == 2) ) {
                type = FlatItem.VIEWTYPE_CATEGORY;
            } else if (entry instanceof TimeLimitInfo && ((TimeLimitInfo)entry).isTotalTimeLimit()) {
                type = FlatItem.VIEWTYPE_TOTALTIME;
            } else {
                type = FlatItem.VIEWTYPE_CATEGORY;
            }

            addMe.type = type;

            if (type == FlatItem.VIEWTYPE_TOTALTIME || type == FlatItem.VIEWTYPE_PLATFORM || type == FlatItem.VIEWTYPE_CATEGORY) {
                // The cast requires every entry that maps to a limit row to be a TimeLimitInfo.
                TimeLimitInfo timeLimitInfo = (TimeLimitInfo)entry;
                AppLog.logVerbose(TAG, "flattenData update minutes/childCount for " + addMe.name);
                addMe.minutes = timeLimitInfo.getTimeLimitMinutesInt();
                // Each limit row owns exactly one picker row, and the click handler uses this
                // count in its insert and remove notifications.
                addMe.childCount = 1;
            }

            flatData.add(addMe);
            AppLog.logVerbose(TAG, "flattenData addMe=" + addMe.toString());

            // Only limit rows can carry a picker, so a header whose id equals expandedId gets
            // none.
            if ((type == FlatItem.VIEWTYPE_TOTALTIME || type == FlatItem.VIEWTYPE_PLATFORM || type == FlatItem.VIEWTYPE_CATEGORY)
                    && entry.getId() == expandedId) {
                AppLog.logVerbose(TAG, "flattenData " + entry.getName() + " mExpandedId: " + expandedId);

                final FlatItem spinner = new FlatItem();
                spinner.type = FlatItem.VIEWTYPE_SPINNER;
                flatData.add(spinner);
                AppLog.logVerbose(TAG, "flattenData adding spinner as child");
            }

            AppLog.logVerbose(TAG, "flattenData mData.size():" + categories.size());
            AppLog.logVerbose(TAG, "flattenData mFlatData.size():" + flatData.size());
        }

    }
}
