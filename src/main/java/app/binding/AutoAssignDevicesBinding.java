/*
 * Binds the auto-assign devices screen layout to typed fields. `inflate` builds the view tree from
 * `R.layout.activity_auto_assign_devices` and passes it to `bind`. `bind` finds each required
 * child by ID, binds the nested switch row through `SwitchItemBinding`, and builds the instance.
 * Only the root, the continue button and the switch row binding are kept as fields. The other
 * views must still exist, and the first one that is absent stops binding with a
 * `NullPointerException` naming its ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class AutoAssignDevicesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final SwitchItemBinding switchContainer;

  private AutoAssignDevicesBinding(@NonNull ConstraintLayout root,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintLayoutAutoAssign,
      @NonNull Button btnCancel, @NonNull Button btnContinue, @NonNull Button btnNeutral,
      @NonNull ImageView imgMain, @NonNull SwitchItemBinding switchContainer,
      @NonNull TextView txtMsg) {
    this.root = root;
    this.btnContinue = btnContinue;
    this.switchContainer = switchContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AutoAssignDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the layout root gets no layout params from a
    // parent view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoAssignDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when a parent is given. The parent only supplies layout
    // params here. Attaching is done by hand below, so `bind` always receives the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_auto_assign_devices, parent, false);
    if (attachToParent) {
      // A true `attachToParent` requires a non-null parent; with a null parent this call throws a
      // `NullPointerException`.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoAssignDevicesBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view so the error below names it.
    int id;
    missingId: {
      // The root itself serves as this view, so no lookup is made. The cast throws
      // `ClassCastException` if the root is not a `ConstraintLayout`, before any child is checked.
      androidx.constraintlayout.widget.ConstraintLayout constraintLayoutAutoAssign = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnNeutral;
      Button btnNeutral = ViewBindings.findChildViewById(rootView, id);
      if (btnNeutral == null) {
        break missingId;
      }

      id = R.id.imgMain;
      ImageView imgMain = ViewBindings.findChildViewById(rootView, id);
      if (imgMain == null) {
        break missingId;
      }

      id = R.id.switchContainer;
      View switchContainer = ViewBindings.findChildViewById(rootView, id);
      if (switchContainer == null) {
        break missingId;
      }
      // The nested `bind` searches only inside this container. A switch or label missing from it
      // is reported by `SwitchItemBinding` with that inner ID, not with `switchContainer`.
      SwitchItemBinding binding_switchContainer = SwitchItemBinding.bind(switchContainer);

      id = R.id.txtMsg;
      TextView txtMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtMsg == null) {
        break missingId;
      }

      return new AutoAssignDevicesBinding((ConstraintLayout) rootView, constraintLayoutAutoAssign,
          btnCancel, btnContinue, btnNeutral, imgMain, binding_switchContainer, txtMsg);
    }
    // Turns the numeric ID of the first missing view into its resource name. For example, if
    // `btnCancel` and `btnContinue` are found but `btnNeutral` is not, the message ends with a
    // name of the form `package:id/btnNeutral`.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
