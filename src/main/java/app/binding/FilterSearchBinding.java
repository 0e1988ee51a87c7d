/*
 * Inflates the fragment_filtersearch layout and binds a RecyclerView and an androidx SearchView
 * under a ConstraintLayout root. Only the three-argument inflate exists, and it always finishes in
 * bind. bind throws a NullPointerException naming whichever of the two ids it fails to find first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FilterSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView filterSearchRv;

  @NonNull
  public final SearchView filterSearchView;

  private FilterSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView filterSearchRv, @NonNull SearchView filterSearchView) {
    this.rootView = rootView;
    this.filterSearchRv = filterSearchRv;
    this.filterSearchView = filterSearchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done separately below, so root
    // stays the inflated view.
    View root = inflater.inflate(R.layout.fragment_filtersearch, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterSearchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    // id is set before each lookup. For example, when filterSearchRv exists but filterSearchView
    // does not, id ends as R.id.filterSearchView and the thrown message names it.
    missingId: {
      id = R.id.filterSearchRv;
      RecyclerView filterSearchRv = ViewBindings.findChildViewById(rootView, id);
      if (filterSearchRv == null) {
        break missingId;
      }

      id = R.id.filterSearchView;
      // The result is assigned as androidx.appcompat's SearchView, so the layout must declare that
      // class or the assignment throws ClassCastException.
      SearchView filterSearchView = ViewBindings.findChildViewById(rootView, id);
      if (filterSearchView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FilterSearchBinding((ConstraintLayout) rootView, filterSearchRv, filterSearchView);
    }
    // getResourceName converts the last attempted id into its readable name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
