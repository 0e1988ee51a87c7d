/*
 * Binds the signup-or-login screen: two buttons, a tab layout and a title text are exposed as
 * fields. bind also looks up a guideline container, a title image, a toolbar and an "or" text,
 * eight ids in all. Each one must be found before the constructor runs, and the first missing id
 * ends the sequence with a NullPointerException.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.tornevan.circle.R;

/**
 * Binding for activity_signup_or_login.
 */
public final class ActivitySignupOrLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAura;

  @NonNull
  public final Button btnCircle;

  @NonNull
  public final TabLayout tabContainer;

  @NonNull
  public final TextView txtTitle;

  private ActivitySignupOrLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAura,
      @NonNull Button btnCircle, @NonNull RelativeLayout guideline, @NonNull ImageView imgTitle,
      @NonNull TabLayout tabContainer, @NonNull ConstraintLayout toolbar,
      @NonNull TextView txtOr, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnAura = btnAura;
    this.btnCircle = btnCircle;
    this.tabContainer = tabContainer;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignupOrLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes a null parent and false. The returned root therefore has no
    // parent, and the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignupOrLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_signup_or_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignupOrLoginBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.btnAura;
      Button btnAura = ViewBindings.findChildViewById(rootView, id);
      if (btnAura == null) {
        break missingId;
      }

      id = R.id.btnCircle;
      Button btnCircle = ViewBindings.findChildViewById(rootView, id);
      if (btnCircle == null) {
        break missingId;
      }

      // Here the id named guideline must resolve to a RelativeLayout. ActivitySubscriptionBinding
      // looks up the same id name but expects a Guideline, so each layout must use the view type
      // its own binding casts to.
      id = com.tornevan.circle.R.id.guideline;
      RelativeLayout guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imgTitle;
      ImageView imgTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgTitle == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      // TabLayout comes from the Material components library. A view with this id of any other
      // type fails the lookup's cast with ClassCastException, not with the missing-view error.
      TabLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      // The view with the toolbar id must be a ConstraintLayout.
      id = com.tornevan.circle.R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtOr;
      TextView txtOr = ViewBindings.findChildViewById(rootView, id);
      if (txtOr == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. btnAura and btnCircle are
      // both Buttons, and txtOr and txtTitle are both TextViews, so swapping either pair would
      // still compile but would cross the fields.
      return new ActivitySignupOrLoginBinding((ConstraintLayout) rootView, btnAura, btnCircle,
          guideline, imgTitle, tabContainer, toolbar, txtOr, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
