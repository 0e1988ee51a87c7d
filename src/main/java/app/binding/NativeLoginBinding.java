/*
 * Binds the activity_native_login layout: a ConstraintLayout root holding a title bar, two
 * guidelines, a toolbar and its container, two images, text views, two option containers and three
 * nested blocks. bind looks up ids in order. For each nested block it finds the block's root by id
 * and delegates to that block's own binding class, so CredentialFieldsBinding and the two options
 * bindings are built inside this one. The guidelines, the toolbar and the toolbar container must
 * be present but are not kept as fields. A missing id at this level throws with that id's name; a
 * missing view inside a nested block throws from the nested bind instead.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NativeLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView barTitle;

  @NonNull
  public final ImageView imgAuraLogo;

  @NonNull
  public final ImageView imgBack;

  /**
   * Built by CredentialFieldsBinding.bind from the item_credential_fields view, so that view must
   * be a LinearLayout containing all nine credential views.
   */
  @NonNull
  public final CredentialFieldsBinding credentialFields;

  /**
   * Its type is ForgotPasswordBinding, built from the item_login_options view, even though the
   * field is named loginOptions.
   */
  @NonNull
  public final ForgotPasswordBinding loginOptions;

  /**
   * Built by SignupOptionsBinding.bind from the item_signup_options view.
   */
  @NonNull
  public final SignupOptionsBinding signupOptions;

  /**
   * Found by its own id, separately from item_login_options, so both ids must exist in the tree.
   */
  @NonNull
  public final LinearLayout loginOptionsContainer;

  @NonNull
  public final LinearLayout signupOptionsContainer;

  @NonNull
  public final TextView txtAccountOwnerMsg;

  @NonNull
  public final TextView txtTitle;

  /**
   * guideline1, guideline2, tbConstraintContainer and toolbar are parameters only; no field keeps
   * them after construction.
   */
  private NativeLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView barTitle,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2,
      @NonNull ImageView imgAuraLogo, @NonNull ImageView imgBack,
      @NonNull CredentialFieldsBinding credentialFields,
      @NonNull ForgotPasswordBinding loginOptions, @NonNull SignupOptionsBinding signupOptions,
      @NonNull LinearLayout loginOptionsContainer, @NonNull LinearLayout signupOptionsContainer,
      @NonNull ConstraintLayout tbConstraintContainer, @NonNull Toolbar toolbar,
      @NonNull TextView txtAccountOwnerMsg, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.barTitle = barTitle;
    this.imgAuraLogo = imgAuraLogo;
    this.imgBack = imgBack;
    this.credentialFields = credentialFields;
    this.loginOptions = loginOptions;
    this.signupOptions = signupOptions;
    this.loginOptionsContainer = loginOptionsContainer;
    this.signupOptionsContainer = signupOptionsContainer;
    this.txtAccountOwnerMsg = txtAccountOwnerMsg;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching, so the root's layout attributes have no parent to build
   * params from.
   */
  @NonNull
  public static NativeLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root itself, which bind needs to cast
    // and search.
    View root = inflater.inflate(R.layout.activity_native_login, parent, false);
    // parent must be non-null when attachToParent is true; the view is added before any lookup
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeLoginBinding bind(@NonNull View rootView) {
    // On the first missing view, the block is left with that view's id.
    int id;
    missingId: {
      id = R.id.barTitle;
      TextView barTitle = ViewBindings.findChildViewById(rootView, id);
      if (barTitle == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.imgAuraLogo;
      ImageView imgAuraLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgAuraLogo == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      // Found as a plain View and then handed to CredentialFieldsBinding.bind, which casts it and
      // runs its own nine lookups. An exception thrown there leaves this method directly and names
      // the inner missing id, not item_credential_fields.
      id = R.id.item_credential_fields;
      View itemCredentialFields = ViewBindings.findChildViewById(rootView, id);
      if (itemCredentialFields == null) {
        break missingId;
      }
      // Runs before the remaining outer lookups, so an inner failure is reported even when outer
      // views later in the order are also missing.
      CredentialFieldsBinding credentialFields = CredentialFieldsBinding.bind(itemCredentialFields);

      id = R.id.item_login_options;
      View itemLoginOptions = ViewBindings.findChildViewById(rootView, id);
      if (itemLoginOptions == null) {
        break missingId;
      }
      // The item_login_options view goes to ForgotPasswordBinding.bind, and what that view must
      // contain is decided by that class.
      ForgotPasswordBinding loginOptions = ForgotPasswordBinding.bind(itemLoginOptions);

      id = R.id.item_signup_options;
      View itemSignupOptions = ViewBindings.findChildViewById(rootView, id);
      if (itemSignupOptions == null) {
        break missingId;
      }
      SignupOptionsBinding signupOptions = SignupOptionsBinding.bind(itemSignupOptions);

      id = R.id.login_options_container;
      LinearLayout loginOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginOptionsContainer == null) {
        break missingId;
      }

      id = R.id.signup_options_container;
      LinearLayout signupOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (signupOptionsContainer == null) {
        break missingId;
      }

      id = R.id.tbConstraintContainer;
      ConstraintLayout tbConstraintContainer = ViewBindings.findChildViewById(rootView, id);
      if (tbConstraintContainer == null) {
        break missingId;
      }

      // The fully qualified name refers to the same R class imported above, so this id is resolved
      // like the others.
      id = com.tornevan.circle.R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtAccountOwnerMsg;
      TextView txtAccountOwnerMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountOwnerMsg == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reached only after every outer lookup and all three nested binds have succeeded; a root
      // that is not a ConstraintLayout throws here.
      return new NativeLoginBinding((ConstraintLayout) rootView, barTitle, guideline1, guideline2,
          imgAuraLogo, imgBack, credentialFields, loginOptions, signupOptions,
          loginOptionsContainer, signupOptionsContainer, tbConstraintContainer, toolbar,
          txtAccountOwnerMsg, txtTitle);
    }
    // For example, if imgBack is missing, id is R.id.imgBack and none of the three nested binds
    // runs.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries only the outer missing id; a failure inside a nested block has already
    // thrown its own exception before reaching here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
