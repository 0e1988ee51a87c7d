/*
 * Binds the activity_focustimesummary layout, whose RelativeLayout root wraps a container and a
 * RecyclerView. bind casts the root first, then finds offtimesummarylistcontainer and
 * rvOffTimeSummaryList, and throws a NullPointerException with the missing id's resource name.
 * Only the root and the RecyclerView are kept as fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class FocusTimeSummaryBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView rvOffTimeSummaryList;

    private FocusTimeSummaryBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout rootLayout,
            @NonNull RelativeLayout offTimeSummaryListContainer, @NonNull RecyclerView rvOffTimeSummaryList) {
        this.rootView = rootView;
        this.rvOffTimeSummaryList = rvOffTimeSummaryList;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FocusTimeSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FocusTimeSummaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_focustimesummary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FocusTimeSummaryBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            // Casting here means a root of the wrong type fails with ClassCastException before any
            // child lookup. The cast view itself is then passed to the constructor as rootLayout.
            RelativeLayout root = (RelativeLayout) rootView;

            // The resource entry is all lower case, so errors print offtimesummarylistcontainer,
            // not the camel-case variable name.
            id = R.id.offtimesummarylistcontainer;
            RelativeLayout offTimeSummaryListContainer = ViewBindings.findChildViewById(rootView, id);
            if (offTimeSummaryListContainer == null) {
                break missingId;
            }

            id = R.id.rvOffTimeSummaryList;
            RecyclerView rvOffTimeSummaryList = ViewBindings.findChildViewById(rootView, id);
            if (rvOffTimeSummaryList == null) {
                break missingId;
            }

            return new FocusTimeSummaryBinding((RelativeLayout) rootView, root,
                    offTimeSummaryListContainer, rvOffTimeSummaryList);
        }
        // For example, with the container present but no list, the message ends in
        // id/rvOffTimeSummaryList.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
