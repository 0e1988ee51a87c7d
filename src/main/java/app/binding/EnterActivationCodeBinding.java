/*
 * Inflates the activity_enter_activation_code layout and binds a button plus an included
 * credential-fields block, which it wraps in a nested CredentialFieldsBinding. The included view
 * is first located by id here and then handed to CredentialFieldsBinding.bind. The outer binding
 * therefore holds the inner binding rather than the inner widgets themselves. A missing button or
 * include id ends in a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EnterActivationCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnEnterCode;

  @NonNull
  public final CredentialFieldsBinding credentialFields;

  private EnterActivationCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnEnterCode, @NonNull CredentialFieldsBinding credentialFields) {
    this.rootView = rootView;
    this.btnEnterCode = btnEnterCode;
    this.credentialFields = credentialFields;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterActivationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterActivationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without the view being attached. Attaching by hand
    // afterwards keeps root as the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.activity_enter_activation_code, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterActivationCodeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnEnterCode;
      Button btnEnterCode = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterCode == null) {
        break missingId;
      }

      // The include is fetched as a plain View because its typed children are resolved by the
      // nested bind, not here.
      id = R.id.item_credential_fields;
      View itemCredentialFields = ViewBindings.findChildViewById(rootView, id);
      if (itemCredentialFields == null) {
        break missingId;
      }
      // Anything thrown inside the nested bind propagates straight out of this method; it does not
      // pass through the missing-id message below.
      CredentialFieldsBinding credentialFields = CredentialFieldsBinding.bind(itemCredentialFields);

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new EnterActivationCodeBinding((ConstraintLayout) rootView, btnEnterCode,
          credentialFields);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
