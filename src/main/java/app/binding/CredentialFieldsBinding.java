/*
 * Holds typed references to nine views under a LinearLayout root: three text inputs, the layout
 * wrapping each input, and three error labels. The static bind method looks up each child by
 * resource id in a fixed order and passes the results to the private constructor, so a binding
 * exists only once every view has been found. A missing view stops the lookups and throws with
 * that id's resource name. Callers such as NativeLoginBinding pass in a view that is already
 * inflated and then read the public final fields directly.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CredentialFieldsBinding implements ViewBinding {
  /**
   * Set from the view given to bind and returned by getRoot; the cast in bind fixes its type as
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etCode;

  @NonNull
  public final TextInputLayout etCodeLayout;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputLayout etEmailLayout;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputLayout etPasswordLayout;

  @NonNull
  public final TextView txtCodeError;

  @NonNull
  public final TextView txtEmailError;

  @NonNull
  public final TextView txtPasswordError;

  /**
   * Only bind calls this, and only after it has checked that every argument is non-null; none of
   * the fields change afterwards.
   */
  private CredentialFieldsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etCode, @NonNull TextInputLayout etCodeLayout,
      @NonNull TextInputEditText etEmail, @NonNull TextInputLayout etEmailLayout,
      @NonNull TextInputEditText etPassword, @NonNull TextInputLayout etPasswordLayout,
      @NonNull TextView txtCodeError, @NonNull TextView txtEmailError,
      @NonNull TextView txtPasswordError) {
    this.rootView = rootView;
    this.etCode = etCode;
    this.etCodeLayout = etCodeLayout;
    this.etEmail = etEmail;
    this.etEmailLayout = etEmailLayout;
    this.etPassword = etPassword;
    this.etPasswordLayout = etPasswordLayout;
    this.txtCodeError = txtCodeError;
    this.txtEmailError = txtEmailError;
    this.txtPasswordError = txtPasswordError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Requires rootView to be a LinearLayout. That cast happens last, so a wrong root type throws
   * ClassCastException only after all nine lookups have succeeded.
   */
  @NonNull
  public static CredentialFieldsBinding bind(@NonNull View rootView) {
    // On the first missing view, the block is left with that view's id.
    int id;
    missingId: {
      id = R.id.etCode;
      TextInputEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.etCodeLayout;
      TextInputLayout etCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (etCodeLayout == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etEmailLayout;
      TextInputLayout etEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (etEmailLayout == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etPasswordLayout;
      TextInputLayout etPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordLayout == null) {
        break missingId;
      }

      id = R.id.txtCodeError;
      TextView txtCodeError = ViewBindings.findChildViewById(rootView, id);
      if (txtCodeError == null) {
        break missingId;
      }

      id = R.id.txtEmailError;
      TextView txtEmailError = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailError == null) {
        break missingId;
      }

      id = R.id.txtPasswordError;
      TextView txtPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (txtPasswordError == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the cast is the last point where bind can
      // fail.
      return new CredentialFieldsBinding((LinearLayout) rootView, etCode, etCodeLayout, etEmail,
          etEmailLayout, etPassword, etPasswordLayout, txtCodeError, txtEmailError,
          txtPasswordError);
    }
    // The block can only end by returning, so reaching this line means a break happened and id
    // still holds the failing id. For example, if etEmail is absent, id is R.id.etEmail and the
    // lookups from etEmailLayout onward are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException whose message ends with the qualified name
    // from getResourceName, in the form package:id/etEmail.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
