package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The sign-up part of activity_native_login (item_signup_options) with a LinearLayout root. Bind
 * only. itemPasswordCriteria and termsCheckbox are nested bindings, so the CheckBox is
 * termsCheckbox.getRoot().
 */
public final class SignupOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSignUp;

  @NonNull
  public final CriteriaListBinding itemPasswordCriteria;

  @NonNull
  public final CheckBoxBinding termsCheckbox;

  @NonNull
  public final TextView txtPrivacyPolicy;

  private SignupOptionsBinding(@NonNull LinearLayout rootView, @NonNull Button btnSignUp,
      @NonNull CriteriaListBinding itemPasswordCriteria, @NonNull CheckBoxBinding termsCheckbox,
      @NonNull TextView txtPrivacyPolicy) {
    this.rootView = rootView;
    this.btnSignUp = btnSignUp;
    this.itemPasswordCriteria = itemPasswordCriteria;
    this.termsCheckbox = termsCheckbox;
    this.txtPrivacyPolicy = txtPrivacyPolicy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupOptionsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnSignUp;
      Button btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }

      // The nested bind runs before the remaining lookups, so any exception from it propagates
      // ahead of later missing IDs.
      id = R.id.itemPasswordCriteria;
      View itemPasswordCriteria = ViewBindings.findChildViewById(rootView, id);
      if (itemPasswordCriteria == null) {
        break missingId;
      }
      CriteriaListBinding binding_itemPasswordCriteria =
          CriteriaListBinding.bind(itemPasswordCriteria);

      id = R.id.termsCheckbox;
      View termsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckbox == null) {
        break missingId;
      }
      CheckBoxBinding binding_termsCheckbox = CheckBoxBinding.bind(termsCheckbox);

      id = R.id.txtPrivacyPolicy;
      TextView txtPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (txtPrivacyPolicy == null) {
        break missingId;
      }

      return new SignupOptionsBinding((LinearLayout) rootView, btnSignUp,
          binding_itemPasswordCriteria, binding_termsCheckbox, txtPrivacyPolicy);
    }
    // id still holds the ID that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
