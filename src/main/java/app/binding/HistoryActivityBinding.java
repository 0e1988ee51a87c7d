/*
 * Binds the activity_history layout to typed views: a RelativeLayout root with a fragment
 * container, a search view, a tab switch, a RecyclerView with its containers, and rows for device
 * selection and a history anchor. bind looks up twelve ids in a fixed order, stops at the first
 * absent one and throws a NullPointerException naming it. Once all twelve pass, it casts the root
 * and builds the instance, which keeps nine of the views as public fields. inflate creates the
 * layout without attaching, so bind always receives the layout's own root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.tornevan.circle.R;

/**
 * All fields are final and are set only by the private constructor.
 */
public final class HistoryActivityBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Found under the resource entry fragment_container_view, so errors print the underscore form
     * rather than this field's name.
     */
    @NonNull
    public final FragmentContainerView fragmentContainerView;

    @NonNull
    public final SearchView historySearchView;

    /**
     * Lower-case names such as historyanchorcontainer match their resource entries as written, and
     * those are what errors print.
     */
    @NonNull
    public final LinearLayout historyanchorcontainer;

    @NonNull
    public final RelativeLayout historylistcontainer;

    @NonNull
    public final RecyclerView historyrecyclerview;

    @NonNull
    public final ConstraintLayout selectedDeviceContainer;

    @NonNull
    public final TabLayout tabHistorySwitch;

    @NonNull
    public final TextView txtHistoryAnchor;

    @NonNull
    public final TextView txtSelectedDevices;

    /**
     * Receives the root plus all twelve found views. The three views not stored were still
     * required to exist by bind.
     */
    private HistoryActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull FragmentContainerView fragmentContainerView, @NonNull SearchView historySearchView,
            @NonNull LinearLayout historyanchorcontainer, @NonNull RelativeLayout historylistcontainer,
            @NonNull RecyclerView historyrecyclerview, @NonNull ImageView imgDevicesChevron,
            @NonNull ImageView imgHistoryAnchorIndicator, @NonNull ConstraintLayout selectedDeviceContainer,
            @NonNull TabLayout tabHistorySwitch, @NonNull TextView txtHistoryAnchor,
            @NonNull TextView txtSelectedDevices, @NonNull TextView txtShowingHistory) {
        this.rootView = rootView;
        this.fragmentContainerView = fragmentContainerView;
        this.historySearchView = historySearchView;
        this.historyanchorcontainer = historyanchorcontainer;
        this.historylistcontainer = historylistcontainer;
        this.historyrecyclerview = historyrecyclerview;
        this.selectedDeviceContainer = selectedDeviceContainer;
        this.tabHistorySwitch = tabHistorySwitch;
        this.txtHistoryAnchor = txtHistoryAnchor;
        this.txtSelectedDevices = txtSelectedDevices;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * This form attaches nothing, and the root's layout attributes have no parent to resolve
     * against.
     */
    public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout root; with true the inflater would
        // return the parent, and bind would cast and search the wrong view.
        View root = inflater.inflate(R.layout.activity_history, parent, false);
        // Requires a non-null parent when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups search below rootView, so a larger tree containing these ids would pass them, but
     * the final cast still needs rootView itself to be a RelativeLayout.
     */
    public static HistoryActivityBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.fragment_container_view;
            FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainerView == null) {
                break missingId;
            }

            id = R.id.historySearchView;
            SearchView historySearchView = ViewBindings.findChildViewById(rootView, id);
            if (historySearchView == null) {
                break missingId;
            }

            id = R.id.historyanchorcontainer;
            LinearLayout historyanchorcontainer = ViewBindings.findChildViewById(rootView, id);
            if (historyanchorcontainer == null) {
                break missingId;
            }

            id = R.id.historylistcontainer;
            RelativeLayout historylistcontainer = ViewBindings.findChildViewById(rootView, id);
            if (historylistcontainer == null) {
                break missingId;
            }

            id = R.id.historyrecyclerview;
            RecyclerView historyrecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (historyrecyclerview == null) {
                break missingId;
            }

            // Both image indicators are required even though neither is exposed, so a layout
            // without them makes every bind fail.
            id = R.id.imgDevicesChevron;
            ImageView imgDevicesChevron = ViewBindings.findChildViewById(rootView, id);
            if (imgDevicesChevron == null) {
                break missingId;
            }

            id = R.id.imgHistoryAnchorIndicator;
            ImageView imgHistoryAnchorIndicator = ViewBindings.findChildViewById(rootView, id);
            if (imgHistoryAnchorIndicator == null) {
                break missingId;
            }

            id = R.id.selectedDeviceContainer;
            ConstraintLayout selectedDeviceContainer = ViewBindings.findChildViewById(rootView, id);
            if (selectedDeviceContainer == null) {
                break missingId;
            }

            // Must be a Material TabLayout; another class under this id fails with
            // ClassCastException at this assignment.
            id = R.id.tabHistorySwitch;
            TabLayout tabHistorySwitch = ViewBindings.findChildViewById(rootView, id);
            if (tabHistorySwitch == null) {
                break missingId;
            }

            id = R.id.txtHistoryAnchor;
            TextView txtHistoryAnchor = ViewBindings.findChildViewById(rootView, id);
            if (txtHistoryAnchor == null) {
                break missingId;
            }

            id = R.id.txtSelectedDevices;
            TextView txtSelectedDevices = ViewBindings.findChildViewById(rootView, id);
            if (txtSelectedDevices == null) {
                break missingId;
            }

            // This is the last lookup, so reaching the return below means all twelve ids were
            // found.
            id = R.id.txtShowingHistory;
            TextView txtShowingHistory = ViewBindings.findChildViewById(rootView, id);
            if (txtShowingHistory == null) {
                break missingId;
            }

            return new HistoryActivityBinding((RelativeLayout) rootView, fragmentContainerView,
                    historySearchView, historyanchorcontainer, historylistcontainer, historyrecyclerview,
                    imgDevicesChevron, imgHistoryAnchorIndicator, selectedDeviceContainer,
                    tabHistorySwitch, txtHistoryAnchor, txtSelectedDevices, txtShowingHistory);
        }
        // Worked case: if both imgDevicesChevron and txtShowingHistory are missing, the scan stops
        // at imgDevicesChevron, the sixth lookup, and only that id is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
