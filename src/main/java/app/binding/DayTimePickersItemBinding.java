/*
 * Binds the views of the item_collapsible_daytimepickers layout to typed fields. inflate creates
 * the layout and hands its root to bind, which looks up 21 child ids in a fixed order and turns
 * five of the found views into nested bindings of three types. The instance is built only when
 * every lookup succeeds; the first id not found ends the search with a NullPointerException that
 * names its resource. The constructor stores the root and six of the found views as fields for
 * callers.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telleria.circlehome.ui.AccessibleTimePicker;

import com.tornevan.circle.R;

/**
 * Every field is final and is set once in the private constructor, so instances only come from
 * bind or inflate.
 */
public final class DayTimePickersItemBinding implements ViewBinding {
    /**
     * Outermost view of the layout, returned by getRoot. bind fills it by casting the view it was
     * given to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnDelete;

    /**
     * Holds the object returned by DaysOfWeekBinding.bind for the view with id
     * daysofweekcontainer, not that view itself.
     */
    @NonNull
    public final DaysOfWeekBinding daysofweekcontainer;

    /**
     * Holds the object returned by FocusTimeBinding.bind for the view with id optionalSettings,
     * not that view itself.
     */
    @NonNull
    public final FocusTimeBinding optionalSettings;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final TextView txtEndTimeLabel;

    @NonNull
    public final TextView txtStartTimeLabel;

    /**
     * Private, so every instance has passed the lookups in bind. It keeps only the root and the
     * six public views from its arguments.
     */
    private DayTimePickersItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
            @NonNull Button btnDelete, @NonNull DaysOfWeekBinding daysofweekcontainer,
            @NonNull ImageView imgEndChevron, @NonNull ImageView imgStartChevron,
            @NonNull FocusTimeBinding optionalSettings, @NonNull Button saveButton,
            @NonNull NestedScrollView scrollView, @NonNull SeparatorBinding sep0,
            @NonNull SeparatorBinding sep1, @NonNull SeparatorBinding sep2,
            @NonNull AccessibleTimePicker tpEndTime, @NonNull AccessibleTimePicker tpStartTime,
            @NonNull RelativeLayout trEndTime, @NonNull RelativeLayout trStartTime,
            @NonNull TextView txtEndTime, @NonNull TextView txtEndTimeLabel, @NonNull TextView txtNights,
            @NonNull TextView txtStartTime, @NonNull TextView txtStartTimeLabel, @NonNull TextView txtTime) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.daysofweekcontainer = daysofweekcontainer;
        this.optionalSettings = optionalSettings;
        this.saveButton = saveButton;
        this.txtEndTimeLabel = txtEndTimeLabel;
        this.txtStartTimeLabel = txtStartTimeLabel;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, nothing is attached, and the inflater has no parent to build layout
     * parameters from, so the layout root's layout attributes are not applied.
     */
    public static DayTimePickersItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DayTimePickersItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false keeps the returned view as the layout's own root; with true the
        // inflater would return the parent, and bind would cast the wrong view. The parent still
        // supplies layout parameters.
        View root = inflater.inflate(com.tornevan.circle.R.layout.item_collapsible_daytimepickers, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches below rootView, so the view passed in may be any tree that holds these ids. The
     * cast to ConstraintLayout happens only after all 21 lookups pass, and it throws
     * ClassCastException if the root has another type.
     */
    public static DayTimePickersItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // Leaving this labelled block through break is the only way to reach the error path. A
        // complete set of views returns from inside the block.
        missingId: {
            id = R.id.barrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.btnDelete;
            Button btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.daysofweekcontainer;
            View daysofweekcontainer = ViewBindings.findChildViewById(rootView, id);
            if (daysofweekcontainer == null) {
                break missingId;
            }
            // The nested bind runs as soon as its view is found, so any exception from
            // DaysOfWeekBinding.bind leaves before later ids are checked.
            DaysOfWeekBinding binding_daysofweekcontainer = DaysOfWeekBinding.bind(daysofweekcontainer);

            id = com.tornevan.circle.R.id.imgEndChevron;
            ImageView imgEndChevron = ViewBindings.findChildViewById(rootView, id);
            if (imgEndChevron == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.imgStartChevron;
            ImageView imgStartChevron = ViewBindings.findChildViewById(rootView, id);
            if (imgStartChevron == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.optionalSettings;
            View optionalSettings = ViewBindings.findChildViewById(rootView, id);
            if (optionalSettings == null) {
                break missingId;
            }
            FocusTimeBinding binding_optionalSettings = FocusTimeBinding.bind(optionalSettings);

            id = com.tornevan.circle.R.id.saveButton;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // The resource entry is scroll_view, so an error for this view prints scroll_view
            // rather than the field spelling scrollView.
            id = com.tornevan.circle.R.id.scroll_view;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // The separators are checked in the order sep0, sep1, sep2. If sep0 and sep2 were both
            // absent, only sep0 would be named in the error.
            id = com.tornevan.circle.R.id.sep0;
            View sep0 = ViewBindings.findChildViewById(rootView, id);
            if (sep0 == null) {
                break missingId;
            }
            SeparatorBinding binding_sep0 = SeparatorBinding.bind(sep0);

            id = com.tornevan.circle.R.id.sep1;
            View sep1 = ViewBindings.findChildViewById(rootView, id);
            if (sep1 == null) {
                break missingId;
            }
            SeparatorBinding binding_sep1 = SeparatorBinding.bind(sep1);

            id = com.tornevan.circle.R.id.sep2;
            View sep2 = ViewBindings.findChildViewById(rootView, id);
            if (sep2 == null) {
                break missingId;
            }
            SeparatorBinding binding_sep2 = SeparatorBinding.bind(sep2);

            id = com.tornevan.circle.R.id.tpEndTime;
            AccessibleTimePicker tpEndTime = ViewBindings.findChildViewById(rootView, id);
            if (tpEndTime == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.tpStartTime;
            AccessibleTimePicker tpStartTime = ViewBindings.findChildViewById(rootView, id);
            if (tpStartTime == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.trEndTime;
            RelativeLayout trEndTime = ViewBindings.findChildViewById(rootView, id);
            if (trEndTime == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.trStartTime;
            RelativeLayout trStartTime = ViewBindings.findChildViewById(rootView, id);
            if (trStartTime == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.txtEndTime;
            TextView txtEndTime = ViewBindings.findChildViewById(rootView, id);
            if (txtEndTime == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.txtEndTimeLabel;
            TextView txtEndTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtEndTimeLabel == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.txtNights;
            TextView txtNights = ViewBindings.findChildViewById(rootView, id);
            if (txtNights == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.txtStartTime;
            TextView txtStartTime = ViewBindings.findChildViewById(rootView, id);
            if (txtStartTime == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.txtStartTimeLabel;
            TextView txtStartTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtStartTimeLabel == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.txtTime;
            TextView txtTime = ViewBindings.findChildViewById(rootView, id);
            if (txtTime == null) {
                break missingId;
            }

            // Reached only when all 21 lookups found a view. The root cast runs here, last.
            return new DayTimePickersItemBinding((ConstraintLayout) rootView, barrier, btnDelete,
                    binding_daysofweekcontainer, imgEndChevron, imgStartChevron, binding_optionalSettings,
                    saveButton, scrollView, binding_sep0, binding_sep1, binding_sep2, tpEndTime,
                    tpStartTime, trEndTime, trStartTime, txtEndTime, txtEndTimeLabel, txtNights,
                    txtStartTime, txtStartTimeLabel, txtTime);
        }
        // Worked case: if txtNights is the only absent view, the 17 lookups before it pass, the
        // 18th breaks out, and the message ends in id/txtNights.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
