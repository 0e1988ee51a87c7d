/*
 * Binds the activity_router_compatibility layout: three buttons, a switch with its container, a
 * main image and two message text views. The inflate overloads end in bind, which looks up nine
 * ids in a fixed order and throws a NullPointerException naming the first id it cannot find. Every
 * id in that sequence is required before the binding can be built. Once it is built, callers reach
 * the views through the public fields and reach the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class ActivityRouterCompatibilityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnNeutral;

  @NonNull
  public final RelativeLayout compatabilityswitchcontainer;

  @NonNull
  public final ImageView imgMain;

  @NonNull
  public final SwitchCompat switchCompatibilitySwitch;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final TextView txtMsgTitle;

  private ActivityRouterCompatibilityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityRouterCompatibility, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull Button btnNeutral,
      @NonNull RelativeLayout compatabilityswitchcontainer, @NonNull ImageView imgMain,
      @NonNull SwitchCompat switchCompatibilitySwitch, @NonNull TextView txtCompatibilitySwitch,
      @NonNull TextView txtMsg, @NonNull TextView txtMsgTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.btnNeutral = btnNeutral;
    this.compatabilityswitchcontainer = compatabilityswitchcontainer;
    this.imgMain = imgMain;
    this.switchCompatibilitySwitch = switchCompatibilitySwitch;
    this.txtMsg = txtMsg;
    this.txtMsgTitle = txtMsgTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRouterCompatibilityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRouterCompatibilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_router_compatibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRouterCompatibilityBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      // Unlike the sibling bindings, this one casts the root before any lookup. A root that is not
      // a ConstraintLayout therefore fails with ClassCastException even when every child is
      // present, before any missing-id error could be raised.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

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

      id = R.id.compatabilityswitchcontainer;
      RelativeLayout compatabilityswitchcontainer = ViewBindings.findChildViewById(rootView, id);
      if (compatabilityswitchcontainer == null) {
        break missingId;
      }

      id = R.id.imgMain;
      ImageView imgMain = ViewBindings.findChildViewById(rootView, id);
      if (imgMain == null) {
        break missingId;
      }

      id = R.id.switchCompatibilitySwitch;
      // The view found here must be a SwitchCompat or a subclass of it. Otherwise the generic
      // lookup's cast fails with ClassCastException rather than the missing-view exception below.
      SwitchCompat switchCompatibilitySwitch = ViewBindings.findChildViewById(rootView, id);
      if (switchCompatibilitySwitch == null) {
        break missingId;
      }

      // This id is as required as the others: if it is missing, id is left holding
      // txtCompatibilitySwitch and the exception names it.
      id = R.id.txtCompatibilitySwitch;
      TextView txtCompatibilitySwitch = ViewBindings.findChildViewById(rootView, id);
      if (txtCompatibilitySwitch == null) {
        break missingId;
      }

      id = R.id.txtMsg;
      TextView txtMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtMsg == null) {
        break missingId;
      }

      id = R.id.txtMsgTitle;
      TextView txtMsgTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMsgTitle == null) {
        break missingId;
      }

      // rootView2 is passed for both the root and the activityRouterCompatibility parameters, so
      // both refer to the same ConstraintLayout instance.
      return new ActivityRouterCompatibilityBinding(rootView2, rootView2, btnCancel,
          btnContinue, btnNeutral, compatabilityswitchcontainer, imgMain, switchCompatibilitySwitch,
          txtCompatibilitySwitch, txtMsg, txtMsgTitle);
    }
    // getResourceName turns the numeric id into its full resource name. For example, a missing
    // message title gives a name ending in id/txtMsgTitle, which is appended to the fixed prefix
    // of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
