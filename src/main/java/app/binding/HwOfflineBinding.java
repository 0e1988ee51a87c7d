/*
 * Binds the activity_hwoffline layout, whose root is a ConstraintLayout, to eleven typed children:
 * three buttons, one image, six text views and one plain View. Both inflate overloads build the
 * tree and pass it to bind. bind looks up each id in order and builds the binding only when every
 * one is found. The first absent id stops the lookups and becomes the exception message; all
 * eleven found views are kept as public final fields.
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

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HwOfflineBinding implements ViewBinding {
  /**
   * Returned by getRoot; set from the view passed to bind after it is cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnTryAgain;

  @NonNull
  public final ImageView imgHwOffline;

  @NonNull
  public final TextView txtCheckConnection;

  @NonNull
  public final TextView txtCheckHomebase;

  @NonNull
  public final TextView txtCheckInternet;

  @NonNull
  public final TextView txtUpdateCredentials;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button readMoreButton;

  @NonNull
  public final TextView helpText;

  /**
   * Typed as a plain View, so any widget with this id satisfies bind, and callers get only View
   * methods.
   */
  @NonNull
  public final View extraView;

  private HwOfflineBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnTryAgain, @NonNull ImageView imgHwOffline,
      @NonNull TextView txtCheckConnection, @NonNull TextView txtCheckHomebase,
      @NonNull TextView txtCheckInternet, @NonNull TextView txtUpdateCredentials,
      @NonNull TextView statusText, @NonNull Button readMoreButton, @NonNull TextView helpText,
      @NonNull View extraView) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnTryAgain = btnTryAgain;
    this.imgHwOffline = imgHwOffline;
    this.txtCheckConnection = txtCheckConnection;
    this.txtCheckHomebase = txtCheckHomebase;
    this.txtCheckInternet = txtCheckInternet;
    this.txtUpdateCredentials = txtUpdateCredentials;
    this.statusText = statusText;
    this.readMoreButton = readMoreButton;
    this.helpText = helpText;
    this.extraView = extraView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching.
   */
  @NonNull
  public static HwOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HwOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root rather than the parent. Attaching
    // is done by hand below, so bind always receives that root.
    View root = inflater.inflate(R.layout.activity_hwoffline, parent, false);
    // parent must be non-null when attachToParent is true; the view is attached before bind checks
    // its children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run from btnCancel through extraView. When several views are absent, the earliest one
   * in this order is the one reported.
   */
  @NonNull
  public static HwOfflineBinding bind(@NonNull View rootView) {
    // On the first missing view, the block is left with that view's id.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnTryAgain;
      Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnTryAgain == null) {
        break missingId;
      }

      id = R.id.imgHwOffline;
      ImageView imgHwOffline = ViewBindings.findChildViewById(rootView, id);
      if (imgHwOffline == null) {
        break missingId;
      }

      id = R.id.txtCheckConnection;
      TextView txtCheckConnection = ViewBindings.findChildViewById(rootView, id);
      if (txtCheckConnection == null) {
        break missingId;
      }

      id = R.id.txtCheckHomebase;
      TextView txtCheckHomebase = ViewBindings.findChildViewById(rootView, id);
      if (txtCheckHomebase == null) {
        break missingId;
      }

      id = R.id.txtCheckInternet;
      TextView txtCheckInternet = ViewBindings.findChildViewById(rootView, id);
      if (txtCheckInternet == null) {
        break missingId;
      }

      id = R.id.txtUpdateCredentials;
      TextView txtUpdateCredentials = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateCredentials == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.readMoreButton;
      Button readMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (readMoreButton == null) {
        break missingId;
      }

      id = R.id.helpText;
      TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.extraView;
      // Because the target type is View, a view of any class with this id passes the check.
      View extraView = ViewBindings.findChildViewById(rootView, id);
      if (extraView == null) {
        break missingId;
      }

      // Reached only when all eleven views were found; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new HwOfflineBinding((ConstraintLayout) rootView, btnCancel, btnTryAgain, imgHwOffline,
          txtCheckConnection, txtCheckHomebase, txtCheckInternet, txtUpdateCredentials, statusText,
          readMoreButton, helpText, extraView);
    }
    // For example, if statusText is missing, id is R.id.statusText, and readMoreButton, helpText
    // and extraView are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
