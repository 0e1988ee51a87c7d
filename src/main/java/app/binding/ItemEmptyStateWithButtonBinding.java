/*
 * Binds the item_empty_state_with_button layout: two buttons, an included empty-state section
 * wrapped in EmptyStateBinding, and a NestedScrollView. It offers the same two inflate overloads
 * as the activity bindings, both ending in bind, plus bind on its own for a root inflated
 * elsewhere. bind requires all four ids and throws a NullPointerException naming the first one it
 * cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class ItemEmptyStateWithButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnEmptyStart;

  @NonNull
  public final EmptyStateBinding containerEmptyState;

  private ItemEmptyStateWithButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnEmptySkip, @NonNull Button btnEmptyStart,
      @NonNull EmptyStateBinding containerEmptyState,
      @NonNull NestedScrollView emptyStateScrollView) {
    this.rootView = rootView;
    this.btnEmptyStart = btnEmptyStart;
    this.containerEmptyState = containerEmptyState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmptyStateWithButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEmptyStateWithButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the root is added to it by
    // hand after being inflated detached.
    View root = inflater.inflate(R.layout.item_empty_state_with_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmptyStateWithButtonBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.btnEmptySkip;
      Button btnEmptySkip = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptySkip == null) {
        break missingId;
      }

      id = R.id.btnEmptyStart;
      Button btnEmptyStart = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyStart == null) {
        break missingId;
      }

      id = R.id.container_empty_state;
      View containerEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (containerEmptyState == null) {
        break missingId;
      }
      // The included section is bound here, before emptystate_container is checked. A failure
      // inside the empty-state layout is therefore raised by EmptyStateBinding.bind first.
      EmptyStateBinding binding_containerEmptyState = EmptyStateBinding.bind(containerEmptyState);

      id = R.id.emptystate_container;
      // The scroll view is looked up under the id emptystate_container and passed as the
      // constructor's emptyStateScrollView argument. The id and the parameter name differ, so a
      // search for one name will not find the other.
      NestedScrollView emptystateContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptystateContainer == null) {
        break missingId;
      }

      // btnEmptySkip and btnEmptyStart are both Buttons. Keeping skip first and start second here
      // is what makes the btnEmptyStart field refer to the right button.
      return new ItemEmptyStateWithButtonBinding((ConstraintLayout) rootView, btnEmptySkip,
          btnEmptyStart, binding_containerEmptyState, emptystateContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
