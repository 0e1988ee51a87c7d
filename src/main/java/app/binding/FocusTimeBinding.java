/*
 * Binds the focus time screen's ConstraintLayout root by finding seven required children in a
 * fixed order, from the toggle down to the optional-settings text. The two separators are wrapped
 * through SeparatorBinding.bind, and the switch, list and description text are exposed as fields.
 * A missing child stops the search at once and is reported by its resource name.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the focus time screen.
 *
 */
public final class FocusTimeBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final SwitchCompat allowAppsToggle;

  public final RecyclerView focusTimeList;

  public final TextView txtFocusTimeDesc;

  private FocusTimeBinding(ConstraintLayout rootView,
      SwitchCompat allowAppsToggle, RecyclerView focusTimeList,
      SeparatorBinding sep3, SeparatorBinding sep4,
      TextView txtAllowAppsAndWebsites, TextView txtFocusTimeDesc,
      TextView txtOptionalSettings) {
    this.rootView = rootView;
    this.allowAppsToggle = allowAppsToggle;
    this.focusTimeList = focusTimeList;
    this.txtFocusTimeDesc = txtFocusTimeDesc;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FocusTimeBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.allowAppsToggle;
      // The generic lookup casts to the declared type, so a view with this ID that is not a
      // SwitchCompat throws ClassCastException here.
      SwitchCompat allowAppsToggle = ViewBindings.findChildViewById(rootView, id);
      if (allowAppsToggle == null) {
        break missingId;
      }

      // The ID looked up is focusTimeListRv, not focusTimeList, so the layout ID and this constant
      // must change together.
      id = R.id.focusTimeListRv;
      RecyclerView focusTimeList = ViewBindings.findChildViewById(rootView, id);
      if (focusTimeList == null) {
        break missingId;
      }

      id = R.id.sep3;
      // Found as a plain View and then wrapped, since SeparatorBinding accepts any view type.
      View sep3 = ViewBindings.findChildViewById(rootView, id);
      if (sep3 == null) {
        break missingId;
      }
      SeparatorBinding binding_sep3 = SeparatorBinding.bind(sep3);

      id = R.id.sep4;
      View sep4 = ViewBindings.findChildViewById(rootView, id);
      if (sep4 == null) {
        break missingId;
      }
      SeparatorBinding binding_sep4 = SeparatorBinding.bind(sep4);

      id = R.id.txtAllowAppsAndWebsites;
      TextView txtAllowAppsAndWebsites = ViewBindings.findChildViewById(rootView, id);
      if (txtAllowAppsAndWebsites == null) {
        break missingId;
      }

      id = R.id.txtFocusTimeDesc;
      TextView txtFocusTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtFocusTimeDesc == null) {
        break missingId;
      }

      id = R.id.txtOptionalSettings;
      TextView txtOptionalSettings = ViewBindings.findChildViewById(rootView, id);
      if (txtOptionalSettings == null) {
        break missingId;
      }

      // Callers get either a fully bound instance or an exception; no partly bound object leaves
      // this method.
      return new FocusTimeBinding((ConstraintLayout) rootView, allowAppsToggle, focusTimeList,
          binding_sep3, binding_sep4, txtAllowAppsAndWebsites, txtFocusTimeDesc,
          txtOptionalSettings);
    }
    // Here id is the ID whose lookup returned null, so a missing sep4 gives a message ending in
    // ":id/sep4".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
