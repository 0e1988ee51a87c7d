/*
 * Binds the fragment_focustime_apps layout. inflate creates it without attaching and passes the
 * root to bind, which finds barrier, customSitesET, focusTimeAppsRv and focusTimeSearchView in
 * that order. bind stops at the first one absent and reports its resource name in a
 * NullPointerException. The root must be a ConstraintLayout, and the text field, list and search
 * view are kept as public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class FocusTimeAppsFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText customSitesET;

    @NonNull
    public final RecyclerView focusTimeAppsRv;

    /**
     * This is the androidx.appcompat SearchView. The generic lookup casts to this type, so a
     * different view class under this id throws ClassCastException.
     */
    @NonNull
    public final SearchView focusTimeSearchView;

    private FocusTimeAppsFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
            @NonNull EditText customSitesET, @NonNull RecyclerView focusTimeAppsRv,
            @NonNull SearchView focusTimeSearchView) {
        this.rootView = rootView;
        this.customSitesET = customSitesET;
        this.focusTimeAppsRv = focusTimeAppsRv;
        this.focusTimeSearchView = focusTimeSearchView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * This is the only inflate in the class. attachToParent true requires a non-null parent.
     */
    public static FocusTimeAppsFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(com.tornevan.circle.R.layout.fragment_focustime_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FocusTimeAppsFragmentBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            // The barrier is checked first, so a layout without it fails here before the text,
            // list or search views are looked at.
            id = R.id.barrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.customSitesET;
            EditText customSitesET = ViewBindings.findChildViewById(rootView, id);
            if (customSitesET == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.focusTimeAppsRv;
            RecyclerView focusTimeAppsRv = ViewBindings.findChildViewById(rootView, id);
            if (focusTimeAppsRv == null) {
                break missingId;
            }

            id = com.tornevan.circle.R.id.focusTimeSearchView;
            SearchView focusTimeSearchView = ViewBindings.findChildViewById(rootView, id);
            if (focusTimeSearchView == null) {
                break missingId;
            }

            return new FocusTimeAppsFragmentBinding((ConstraintLayout) rootView, barrier, customSitesET,
                    focusTimeAppsRv, focusTimeSearchView);
        }
        // For example, a layout without the RecyclerView passes the first two lookups and reports
        // an id ending in id/focusTimeAppsRv.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
