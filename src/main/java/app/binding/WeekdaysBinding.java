/*
 * Checks that a ConstraintLayout root contains seven text views, one for each day id, and wraps
 * only that root. bind looks up the ids in alphabetical order rather than weekday order and passes
 * all seven to the constructor. The constructor stores just the root, so getRoot is the only
 * accessor and the lookups act as a presence check.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WeekdaysBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The seven day views are accepted but no field holds them; callers must find them again from
   * getRoot().
   */
  private WeekdaysBinding(@NonNull ConstraintLayout rootView, @NonNull TextView txtFri,
      @NonNull TextView txtMon, @NonNull TextView txtSat, @NonNull TextView txtSun,
      @NonNull TextView txtThu, @NonNull TextView txtTue, @NonNull TextView txtWed) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeekdaysBinding bind(@NonNull View rootView) {
    // On the first missing view, the block is left with that view's id.
    int id;
    // The order is alphabetical, so a tree lacking both txtWed and txtMon reports txtMon, because
    // it is looked up earlier.
    missingId: {
      id = R.id.txtFri;
      TextView txtFri = ViewBindings.findChildViewById(rootView, id);
      if (txtFri == null) {
        break missingId;
      }

      id = R.id.txtMon;
      TextView txtMon = ViewBindings.findChildViewById(rootView, id);
      if (txtMon == null) {
        break missingId;
      }

      id = R.id.txtSat;
      TextView txtSat = ViewBindings.findChildViewById(rootView, id);
      if (txtSat == null) {
        break missingId;
      }

      id = R.id.txtSun;
      TextView txtSun = ViewBindings.findChildViewById(rootView, id);
      if (txtSun == null) {
        break missingId;
      }

      id = R.id.txtThu;
      TextView txtThu = ViewBindings.findChildViewById(rootView, id);
      if (txtThu == null) {
        break missingId;
      }

      id = R.id.txtTue;
      TextView txtTue = ViewBindings.findChildViewById(rootView, id);
      if (txtTue == null) {
        break missingId;
      }

      id = R.id.txtWed;
      TextView txtWed = ViewBindings.findChildViewById(rootView, id);
      if (txtWed == null) {
        break missingId;
      }

      // Runs only when all seven views exist; a root of another type throws ClassCastException
      // here.
      return new WeekdaysBinding((ConstraintLayout) rootView, txtFri, txtMon, txtSat, txtSun, txtThu,
          txtTue, txtWed);
    }
    // For example, if txtSun is absent, id is R.id.txtSun and txtThu, txtTue and txtWed are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
