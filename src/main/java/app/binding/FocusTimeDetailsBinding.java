/*
 * Binds the activity_focustimedetails layout, whose LinearLayout root holds an included
 * day-and-time picker section and the EditText etFocusTimeName. bind finds the included section
 * first and passes it to DayTimePickersItemBinding.bind, so all 21 of that binding's lookups run
 * inside the section before etFocusTimeName is searched. Only the root and the nested binding are
 * kept as fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class FocusTimeDetailsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding whose lookups searched only beneath the containerDayTimePickers view, so its
     * ids must sit inside that included section.
     */
    @NonNull
    public final DayTimePickersItemBinding containerDayTimePickers;

    private FocusTimeDetailsBinding(@NonNull LinearLayout rootView,
            @NonNull DayTimePickersItemBinding containerDayTimePickers, @NonNull EditText etFocusTimeName) {
        this.rootView = rootView;
        this.containerDayTimePickers = containerDayTimePickers;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FocusTimeDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FocusTimeDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_focustimedetails, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FocusTimeDetailsBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.containerDayTimePickers;
            View containerDayTimePickers = ViewBindings.findChildViewById(rootView, id);
            if (containerDayTimePickers == null) {
                break missingId;
            }
            // A failure here names the missing id inside the section, for example one ending in
            // id/saveButton. It also throws ClassCastException if the section's root is not a
            // ConstraintLayout.
            DayTimePickersItemBinding binding_containerDayTimePickers = DayTimePickersItemBinding.bind(containerDayTimePickers);

            id = R.id.etFocusTimeName;
            EditText etFocusTimeName = ViewBindings.findChildViewById(rootView, id);
            if (etFocusTimeName == null) {
                break missingId;
            }

            return new FocusTimeDetailsBinding((LinearLayout) rootView, binding_containerDayTimePickers,
                    etFocusTimeName);
        }
        // With containerDayTimePickers absent, the message names that id and the nested bind never
        // runs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
