/*
 * Binds the log-viewing fragment layout `R.layout.frag_pbviewlogs`. The layout has a get-logs
 * button, a tab layout, a weight slider with two weight texts, a display text, a scroll container,
 * and a platform section with spinner, name input and header, plus a test-context input and
 * header. `inflate` takes the parent and attach flag explicitly and delegates to `bind`. `bind`
 * checks fourteen views in alphabetical order of their IDs and binds the two headers through
 * `SectionHeaderBinding`. Eleven of the views are stored with the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class PbViewLogsBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout root;

  @NonNull
  public final Button btnGetLogs;

  @NonNull
  public final EditText etPlatformName;

  @NonNull
  public final SectionHeaderBinding platformHeader;

  @NonNull
  public final Spinner platformSpinner;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final EditText testContextEditText;

  @NonNull
  public final SectionHeaderBinding testContextHeader;

  @NonNull
  public final TextView txtActiveWeight;

  @NonNull
  public final TextView txtBgWeight;

  @NonNull
  public final TextView txtDisplay;

  /**
   * A Material Components `Slider`. Its type is checked only when the lookup result is assigned,
   * so an ID on a view of another class throws `ClassCastException` in `bind`.
   */
  @NonNull
  public final Slider weightSlider;

  /**
   * Stores eleven views. The scroll container, the platform container and the platform label are
   * required by `bind` but not assigned here.
   */
  private PbViewLogsBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout root,
      @NonNull Button btnGetLogs, @NonNull ScrollView displayContainer,
      @NonNull EditText etPlatformName, @NonNull RelativeLayout platformContainer,
      @NonNull SectionHeaderBinding platformHeader, @NonNull Spinner platformSpinner,
      @NonNull TabLayout tabLayout, @NonNull EditText testContextEditText,
      @NonNull SectionHeaderBinding testContextHeader, @NonNull TextView txtActiveWeight,
      @NonNull TextView txtBgWeight, @NonNull TextView txtDisplay,
      @NonNull TextView txtPlatformLabel, @NonNull Slider weightSlider) {
    this.root = root;
    this.btnGetLogs = btnGetLogs;
    this.etPlatformName = etPlatformName;
    this.platformHeader = platformHeader;
    this.platformSpinner = platformSpinner;
    this.tabLayout = tabLayout;
    this.testContextEditText = testContextEditText;
    this.testContextHeader = testContextHeader;
    this.txtActiveWeight = txtActiveWeight;
    this.txtBgWeight = txtBgWeight;
    this.txtDisplay = txtDisplay;
    this.weightSlider = weightSlider;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Only this three-argument form is offered. Passing a null parent with false leaves the root
   * without parent layout params.
   */
  @NonNull
  public static PbViewLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so `bind` receives the layout root; a true `attachToParent`
    // then adds it below and needs a non-null parent.
    View root = inflater.inflate(R.layout.frag_pbviewlogs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbViewLogsBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view so the error below names it.
    int id;
    missingId: {
      id = R.id.btnGetLogs;
      Button btnGetLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnGetLogs == null) {
        break missingId;
      }

      id = R.id.displayContainer;
      // Checked right after the button. A layout lacking both `btnGetLogs` and `displayContainer`
      // reports `btnGetLogs`.
      ScrollView displayContainer = ViewBindings.findChildViewById(rootView, id);
      if (displayContainer == null) {
        break missingId;
      }

      id = R.id.etPlatformName;
      EditText etPlatformName = ViewBindings.findChildViewById(rootView, id);
      if (etPlatformName == null) {
        break missingId;
      }

      id = R.id.platformContainer;
      RelativeLayout platformContainer = ViewBindings.findChildViewById(rootView, id);
      if (platformContainer == null) {
        break missingId;
      }

      id = R.id.platformHeader;
      View platformHeader = ViewBindings.findChildViewById(rootView, id);
      if (platformHeader == null) {
        break missingId;
      }
      // The header is bound immediately, so a view missing inside it is reported under the
      // header's inner ID before `platformSpinner` is looked up.
      SectionHeaderBinding binding_platformHeader = SectionHeaderBinding.bind(platformHeader);

      id = R.id.platformSpinner;
      Spinner platformSpinner = ViewBindings.findChildViewById(rootView, id);
      if (platformSpinner == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      // Typed as the Material Components `TabLayout`. A view of another class under this ID throws
      // `ClassCastException` at this assignment rather than returning null.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.testContextEditText;
      EditText testContextEditText = ViewBindings.findChildViewById(rootView, id);
      if (testContextEditText == null) {
        break missingId;
      }

      id = R.id.testContextHeader;
      View testContextHeader = ViewBindings.findChildViewById(rootView, id);
      if (testContextHeader == null) {
        break missingId;
      }
      // The second header binding. Like `platformHeader`, it fails with its own inner ID if its
      // contents are incomplete.
      SectionHeaderBinding binding_testContextHeader = SectionHeaderBinding.bind(testContextHeader);

      id = R.id.txtActiveWeight;
      TextView txtActiveWeight = ViewBindings.findChildViewById(rootView, id);
      if (txtActiveWeight == null) {
        break missingId;
      }

      id = R.id.txtBgWeight;
      TextView txtBgWeight = ViewBindings.findChildViewById(rootView, id);
      if (txtBgWeight == null) {
        break missingId;
      }

      id = R.id.txtDisplay;
      TextView txtDisplay = ViewBindings.findChildViewById(rootView, id);
      if (txtDisplay == null) {
        break missingId;
      }

      id = R.id.txtPlatformLabel;
      TextView txtPlatformLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtPlatformLabel == null) {
        break missingId;
      }

      id = R.id.weightSlider;
      Slider weightSlider = ViewBindings.findChildViewById(rootView, id);
      if (weightSlider == null) {
        break missingId;
      }

      // Casts the root to `ConstraintLayout` only after all fourteen views are found; a different
      // root type throws `ClassCastException`.
      return new PbViewLogsBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          btnGetLogs, displayContainer, etPlatformName, platformContainer,
          binding_platformHeader, platformSpinner, tabLayout, testContextEditText,
          binding_testContextHeader, txtActiveWeight, txtBgWeight, txtDisplay, txtPlatformLabel,
          weightSlider);
    }
    // For example, if only `weightSlider`, the last view checked, is missing, every other lookup
    // succeeds first and the message names `weightSlider`.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
