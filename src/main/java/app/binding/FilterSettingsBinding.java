/*
 * Inflates the activity_filtersettings layout under a LinearLayout root and binds fifteen views by
 * id. These include a save button, a floating search button, app-bar and collapsing-toolbar
 * layouts, a tab switch, a ViewPager2, a fragment container, a recycler view, several frame and
 * linear containers, a description text, and an included filter-level block wrapped by
 * FilterLevelBinding. Both inflate overloads finish in bind, which searches the ids one at a time
 * in a fixed order and throws a NullPointerException naming the first absent id. The
 * filterBtnContainer frame must exist for bind to succeed, though no field exposes it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FilterSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSaveFilter;

  @NonNull
  public final FloatingActionButton fabFilterSearch;

  @NonNull
  public final FrameLayout filterAnchoredItems;

  @NonNull
  public final AppBarLayout filterAppBarLayout;

  @NonNull
  public final CollapsingToolbarLayout filterCollapsingLayout;

  @NonNull
  public final LinearLayout filterContentLayout;

  @NonNull
  public final FrameLayout filterEmptyState;

  /**
   * This field holds a nested binding, not a view. Callers reach the filter-level widgets through
   * it.
   */
  @NonNull
  public final FilterLevelBinding filterLevelContainer;

  @NonNull
  public final TextView filterLevelDesc;

  @NonNull
  public final LinearLayout filterOptionsLayout;

  /**
   * Bound from the id filterRV_privacyAndSafety, not from an id named after this field. Renaming
   * either the id or the lookup without the other makes bind fail with that id in its message.
   */
  @NonNull
  public final RecyclerView filterRecyclerView;

  @NonNull
  public final TabLayout filterTabSwitch;

  @NonNull
  public final ViewPager2 filterViewPager;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  /**
   * filterContentLayout and filterOptionsLayout come last, after fragmentContainerView, to match
   * the lookup order in bind. Three FrameLayout and two LinearLayout parameters share types, so
   * the compiler will not catch two of them being swapped.
   */
  private FilterSettingsBinding(@NonNull LinearLayout rootView, @NonNull Button btnSaveFilter,
      @NonNull FloatingActionButton fabFilterSearch, @NonNull FrameLayout filterAnchoredItems,
      @NonNull AppBarLayout filterAppBarLayout, @NonNull FrameLayout filterBtnContainer,
      @NonNull CollapsingToolbarLayout filterCollapsingLayout,
      @NonNull FrameLayout filterEmptyState, @NonNull FilterLevelBinding filterLevelContainer,
      @NonNull TextView filterLevelDesc, @NonNull RecyclerView filterRecyclerView,
      @NonNull TabLayout filterTabSwitch, @NonNull ViewPager2 filterViewPager,
      @NonNull FragmentContainerView fragmentContainerView,
      @NonNull LinearLayout filterContentLayout, @NonNull LinearLayout filterOptionsLayout) {
    this.rootView = rootView;
    this.btnSaveFilter = btnSaveFilter;
    this.fabFilterSearch = fabFilterSearch;
    this.filterAnchoredItems = filterAnchoredItems;
    this.filterAppBarLayout = filterAppBarLayout;
    this.filterCollapsingLayout = filterCollapsingLayout;
    this.filterEmptyState = filterEmptyState;
    this.filterLevelContainer = filterLevelContainer;
    this.filterLevelDesc = filterLevelDesc;
    this.filterRecyclerView = filterRecyclerView;
    this.filterTabSwitch = filterTabSwitch;
    this.filterViewPager = filterViewPager;
    this.fragmentContainerView = fragmentContainerView;
    this.filterContentLayout = filterContentLayout;
    this.filterOptionsLayout = filterOptionsLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root has no layout params from a container until the caller attaches
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives root the parent's layout params. Attaching
    // by hand afterwards keeps root as the inflated view handed to bind.
    View root = inflater.inflate(R.layout.activity_filtersettings, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    // Each lookup first records its id, so a break leaves id pointing at the missing view. For
    // example, if every view through filterLevelDesc resolves but filterRV_privacyAndSafety does
    // not, the message names filterRV_privacyAndSafety.
    missingId: {
      id = R.id.btnSaveFilter;
      Button btnSaveFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveFilter == null) {
        break missingId;
      }

      id = R.id.fabFilterSearch;
      FloatingActionButton fabFilterSearch = ViewBindings.findChildViewById(rootView, id);
      if (fabFilterSearch == null) {
        break missingId;
      }

      id = R.id.filterAnchoredItems;
      FrameLayout filterAnchoredItems = ViewBindings.findChildViewById(rootView, id);
      if (filterAnchoredItems == null) {
        break missingId;
      }

      id = R.id.filterAppBarLayout;
      AppBarLayout filterAppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterAppBarLayout == null) {
        break missingId;
      }

      // This frame must be present for bind to succeed, even though the binding has no field for
      // it.
      id = R.id.filterBtnContainer;
      FrameLayout filterBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterBtnContainer == null) {
        break missingId;
      }

      id = R.id.filterCollapsingLayout;
      // CollapsingToolbarLayout, AppBarLayout, TabLayout and FloatingActionButton are Material
      // components classes. The layout must declare these exact types, or the typed assignments
      // throw ClassCastException.
      CollapsingToolbarLayout filterCollapsingLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterCollapsingLayout == null) {
        break missingId;
      }

      id = R.id.filterEmptyState;
      FrameLayout filterEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (filterEmptyState == null) {
        break missingId;
      }

      id = R.id.filterLevelContainer;
      // Fetched as a plain View and wrapped by FilterLevelBinding.bind right away, before the
      // later lookups. An exception from that nested call leaves this method directly instead of
      // reaching the missing-id message.
      View filterLevelContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterLevelContainer == null) {
        break missingId;
      }
      FilterLevelBinding binding_filterLevelContainer = FilterLevelBinding.bind(filterLevelContainer);

      id = R.id.filterLevelDesc;
      TextView filterLevelDesc = ViewBindings.findChildViewById(rootView, id);
      if (filterLevelDesc == null) {
        break missingId;
      }

      id = R.id.filterRV_privacyAndSafety;
      RecyclerView filterRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filterRecyclerView == null) {
        break missingId;
      }

      id = R.id.filterTabSwitch;
      TabLayout filterTabSwitch = ViewBindings.findChildViewById(rootView, id);
      if (filterTabSwitch == null) {
        break missingId;
      }

      id = R.id.filterViewPager;
      ViewPager2 filterViewPager = ViewBindings.findChildViewById(rootView, id);
      if (filterViewPager == null) {
        break missingId;
      }

      id = R.id.fragment_container_view;
      FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      id = R.id.filterContentLayout;
      LinearLayout filterContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterContentLayout == null) {
        break missingId;
      }

      id = R.id.filterOptionsLayout;
      LinearLayout filterOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterOptionsLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new FilterSettingsBinding((LinearLayout) rootView, btnSaveFilter, fabFilterSearch,
          filterAnchoredItems, filterAppBarLayout, filterBtnContainer, filterCollapsingLayout,
          filterEmptyState, binding_filterLevelContainer, filterLevelDesc, filterRecyclerView,
          filterTabSwitch, filterViewPager, fragmentContainerView, filterContentLayout,
          filterOptionsLayout);
    }
    // The last id tried is resolved to its resource name, so the exception identifies the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
