/*
 * Binds the fragment_managecircle layout, a ConstraintLayout root with a subscribe button, a
 * LinearLayout container and a plain View with id shadow. bind checks the three ids in that order
 * and throws a NullPointerException naming the first one missing. The button and the container
 * become public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class ManageCircleFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnSubscribe;

    /**
     * Typed as LinearLayout, so the lookup's cast fails if the layout declares another class under
     * this id.
     */
    @NonNull
    public final LinearLayout manageCircleListContainer;

    private ManageCircleFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSubscribe,
            @NonNull LinearLayout manageCircleListContainer, @NonNull View shadow) {
        this.rootView = rootView;
        this.btnSubscribe = btnSubscribe;
        this.manageCircleListContainer = manageCircleListContainer;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * This is the only inflate in the class. attachToParent true needs a non-null parent.
     */
    public static ManageCircleFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_managecircle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ManageCircleFragmentBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btnSubscribe;
            Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (btnSubscribe == null) {
                break missingId;
            }

            id = R.id.manageCircleListContainer;
            LinearLayout manageCircleListContainer = ViewBindings.findChildViewById(rootView, id);
            if (manageCircleListContainer == null) {
                break missingId;
            }

            // Looked up as a plain View, so any view class satisfies it; only its presence is
            // checked.
            id = R.id.shadow;
            View shadow = ViewBindings.findChildViewById(rootView, id);
            if (shadow == null) {
                break missingId;
            }

            return new ManageCircleFragmentBinding((ConstraintLayout) rootView, btnSubscribe,
                    manageCircleListContainer, shadow);
        }
        // For example, a layout without the shadow view passes two lookups and reports an id
        // ending in id/shadow.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
