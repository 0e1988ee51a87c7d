/*
 * Binds the activity_resetpassword layout: a continue button, two text views and two included
 * sections, each wrapped in its own binding. It follows the same path as the other activity
 * bindings: inflate the layout, attach it if asked, then let bind check every id in order. An
 * included section is first found as a plain View and then handed to its nested binding's bind.
 * Because of this, a child missing inside an included layout is reported by that nested binding,
 * not by this one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnContinue;

  /**
   * The field name differs from the layout id behind it: this field wraps the view with id
   * item_credential_fields. In the same way, passwordCriteriaContainer wraps
   * item_password_criteria.
   */
  @NonNull
  public final CredentialFieldsBinding emailContainer;

  @NonNull
  public final CriteriaListBinding passwordCriteriaContainer;

  @NonNull
  public final TextView txtEmailInstructions;

  @NonNull
  public final TextView txtTitle;

  private ActivityResetPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnContinue, @NonNull CredentialFieldsBinding emailContainer,
      @NonNull CriteriaListBinding passwordCriteriaContainer,
      @NonNull TextView txtEmailInstructions, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.emailContainer = emailContainer;
    this.passwordCriteriaContainer = passwordCriteriaContainer;
    this.txtEmailInstructions = txtEmailInstructions;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same contract as the other inflate overloads: parent only gives layout params unless
    // attachToParent is true, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.activity_resetpassword, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.item_credential_fields;
      View itemCredentialFields = ViewBindings.findChildViewById(rootView, id);
      if (itemCredentialFields == null) {
        break missingId;
      }
      // The nested bind runs before the remaining ids are checked. If the included layout lacks
      // one of its own children, that exception is thrown even when later ids here are also
      // missing.
      CredentialFieldsBinding binding_itemCredentialFields = CredentialFieldsBinding.bind(itemCredentialFields);

      id = R.id.item_password_criteria;
      View itemPasswordCriteria = ViewBindings.findChildViewById(rootView, id);
      if (itemPasswordCriteria == null) {
        break missingId;
      }
      CriteriaListBinding binding_itemPasswordCriteria = CriteriaListBinding.bind(itemPasswordCriteria);

      id = R.id.txtEmailInstructions;
      TextView txtEmailInstructions = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailInstructions == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reaching this line means all five lookups succeeded. The root cast can still throw
      // ClassCastException if the layout's top view is not a ConstraintLayout.
      return new ActivityResetPasswordBinding((ConstraintLayout) rootView, btnContinue,
          binding_itemCredentialFields, binding_itemPasswordCriteria, txtEmailInstructions, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
