/*
 * Binds the data capture fragment layout `R.layout.frag_pbdatacapture`. The layout has start and
 * cancel buttons, three text inputs, a log-type spinner and a platform spinner, and four section
 * headers. `inflate` takes the parent and attach flag explicitly and delegates to `bind`. `bind`
 * checks fifteen views in alphabetical order of their IDs, binding each header through
 * `SectionHeaderBinding` as soon as it is found. Eleven of the views are stored.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class PbDataCaptureBinding implements ViewBinding {
  /**
   * Written with the fully qualified `ConstraintLayout` name because the class imports no short
   * name for it.
   */
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout root;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final EditText durationEditText;

  @NonNull
  public final SectionHeaderBinding durationHeader;

  @NonNull
  public final EditText etPlatformName;

  @NonNull
  public final SectionHeaderBinding logTypeHeader;

  @NonNull
  public final Spinner logTypeSpinner;

  @NonNull
  public final SectionHeaderBinding platformHeader;

  @NonNull
  public final Spinner platformSpinner;

  @NonNull
  public final EditText testContextEditText;

  @NonNull
  public final SectionHeaderBinding testContextHeader;

  /**
   * Keeps eleven views. The two `RelativeLayout` containers and the two label `TextView`s must
   * exist for `bind` to succeed but are not assigned to fields.
   */
  private PbDataCaptureBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout root,
      @NonNull Button btnCancel, @NonNull Button btnStart, @NonNull EditText durationEditText,
      @NonNull SectionHeaderBinding durationHeader, @NonNull EditText etPlatformName,
      @NonNull RelativeLayout logTypeContainer, @NonNull SectionHeaderBinding logTypeHeader,
      @NonNull Spinner logTypeSpinner, @NonNull RelativeLayout platformContainer,
      @NonNull SectionHeaderBinding platformHeader, @NonNull Spinner platformSpinner,
      @NonNull EditText testContextEditText, @NonNull SectionHeaderBinding testContextHeader,
      @NonNull TextView txtLogTypeLabel, @NonNull TextView txtPlatformLabel) {
    this.root = root;
    this.btnCancel = btnCancel;
    this.btnStart = btnStart;
    this.durationEditText = durationEditText;
    this.durationHeader = durationHeader;
    this.etPlatformName = etPlatformName;
    this.logTypeHeader = logTypeHeader;
    this.logTypeSpinner = logTypeSpinner;
    this.platformHeader = platformHeader;
    this.platformSpinner = platformSpinner;
    this.testContextEditText = testContextEditText;
    this.testContextHeader = testContextHeader;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Only this three-argument form is offered. Passing a null parent with false gives the same
   * result as the one-argument `inflate` of the other screen bindings.
   */
  @NonNull
  public static PbDataCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so the returned view is the layout root; the parent, if any,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.frag_pbdatacapture, parent, false);
    if (attachToParent) {
      // A true `attachToParent` with a null parent throws a `NullPointerException` here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbDataCaptureBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view so the error below names it.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnStart;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.durationEditText;
      EditText durationEditText = ViewBindings.findChildViewById(rootView, id);
      if (durationEditText == null) {
        break missingId;
      }

      id = R.id.durationHeader;
      View durationHeader = ViewBindings.findChildViewById(rootView, id);
      if (durationHeader == null) {
        break missingId;
      }
      // The header is bound as soon as it is found. A view missing inside `durationHeader` is
      // therefore reported before `etPlatformName` or any later view is checked.
      SectionHeaderBinding binding_durationHeader = SectionHeaderBinding.bind(durationHeader);

      id = R.id.etPlatformName;
      EditText etPlatformName = ViewBindings.findChildViewById(rootView, id);
      if (etPlatformName == null) {
        break missingId;
      }

      id = R.id.logTypeContainer;
      // The container is checked before its header and spinner. If the whole log-type block is
      // missing from the layout, the error names `logTypeContainer` rather than `logTypeHeader`.
      RelativeLayout logTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (logTypeContainer == null) {
        break missingId;
      }

      id = R.id.logTypeHeader;
      View logTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (logTypeHeader == null) {
        break missingId;
      }
      SectionHeaderBinding binding_logTypeHeader = SectionHeaderBinding.bind(logTypeHeader);

      id = R.id.logTypeSpinner;
      Spinner logTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (logTypeSpinner == null) {
        break missingId;
      }

      id = R.id.platformContainer;
      // As with the log-type block, this container comes before `platformHeader` and
      // `platformSpinner`, so it is the name reported when the platform block is absent.
      RelativeLayout platformContainer = ViewBindings.findChildViewById(rootView, id);
      if (platformContainer == null) {
        break missingId;
      }

      id = R.id.platformHeader;
      View platformHeader = ViewBindings.findChildViewById(rootView, id);
      if (platformHeader == null) {
        break missingId;
      }
      SectionHeaderBinding binding_platformHeader = SectionHeaderBinding.bind(platformHeader);

      id = R.id.platformSpinner;
      Spinner platformSpinner = ViewBindings.findChildViewById(rootView, id);
      if (platformSpinner == null) {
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
      SectionHeaderBinding binding_testContextHeader = SectionHeaderBinding.bind(testContextHeader);

      id = R.id.txtLogTypeLabel;
      TextView txtLogTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtLogTypeLabel == null) {
        break missingId;
      }

      id = R.id.txtPlatformLabel;
      TextView txtPlatformLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtPlatformLabel == null) {
        break missingId;
      }

      // The root is cast only after all fifteen lookups and the four header bindings succeed. A
      // root of another type throws `ClassCastException` rather than the missing-ID error.
      return new PbDataCaptureBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          btnCancel, btnStart, durationEditText, binding_durationHeader, etPlatformName,
          logTypeContainer, binding_logTypeHeader, logTypeSpinner, platformContainer,
          binding_platformHeader, platformSpinner, testContextEditText, binding_testContextHeader,
          txtLogTypeLabel, txtPlatformLabel);
    }
    // Example: a layout that has the buttons and `durationEditText` but lacks `durationHeader`
    // reports `durationHeader`, and `etPlatformName` is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
