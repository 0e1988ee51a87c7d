/*
 * Binds the platform test history fragment: a `CoordinatorLayout` whose single required child is
 * the `RecyclerView` `rvPlatformTestHistory`. With only one view to find, `bind` checks it
 * directly instead of using a labeled block, then casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class PlatformTestHistoryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final RecyclerView rvPlatformTestHistory;

  private PlatformTestHistoryBinding(@NonNull CoordinatorLayout root,
      @NonNull RecyclerView rvPlatformTestHistory) {
    this.root = root;
    this.rvPlatformTestHistory = rvPlatformTestHistory;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static PlatformTestHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so `bind` receives the layout root. A true `attachToParent`
    // adds it below and requires a non-null parent.
    View root = inflater.inflate(R.layout.frag_platform_test_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlatformTestHistoryBinding bind(@NonNull View rootView) {
    int id = R.id.rvPlatformTestHistory;
    RecyclerView rvPlatformTestHistory = ViewBindings.findChildViewById(rootView, id);
    // A missing list fails with the same `NullPointerException` message format as the multi-view
    // bindings, here always naming `rvPlatformTestHistory`.
    if (rvPlatformTestHistory == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a `CoordinatorLayout`; any other type throws `ClassCastException` after the
    // list has been found.
    return new PlatformTestHistoryBinding((CoordinatorLayout) rootView, rvPlatformTestHistory);
  }
}
