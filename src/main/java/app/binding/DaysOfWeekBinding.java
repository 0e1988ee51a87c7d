package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The seven day toggles inside a LinearLayout (daysofweekcontainer in
 * item_collapsible_daytimepickers). Bind only; the fields run Sunday first, as the IDs do.
 */
public final class DaysOfWeekBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToggleButton toggleSun;

  @NonNull
  public final ToggleButton toggleMon;

  @NonNull
  public final ToggleButton toggleTue;

  @NonNull
  public final ToggleButton toggleWed;

  @NonNull
  public final ToggleButton toggleThu;

  @NonNull
  public final ToggleButton toggleFri;

  @NonNull
  public final ToggleButton toggleSat;

  private DaysOfWeekBinding(@NonNull LinearLayout rootView, @NonNull ToggleButton toggleSun,
      @NonNull ToggleButton toggleMon, @NonNull ToggleButton toggleTue,
      @NonNull ToggleButton toggleWed, @NonNull ToggleButton toggleThu,
      @NonNull ToggleButton toggleFri, @NonNull ToggleButton toggleSat) {
    this.rootView = rootView;
    this.toggleSun = toggleSun;
    this.toggleMon = toggleMon;
    this.toggleTue = toggleTue;
    this.toggleWed = toggleWed;
    this.toggleThu = toggleThu;
    this.toggleFri = toggleFri;
    this.toggleSat = toggleSat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DaysOfWeekBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.sunday_button;
      ToggleButton toggleSun = ViewBindings.findChildViewById(rootView, id);
      if (toggleSun == null) {
        break missingId;
      }

      id = R.id.monday_button;
      ToggleButton toggleMon = ViewBindings.findChildViewById(rootView, id);
      if (toggleMon == null) {
        break missingId;
      }

      id = R.id.tuesday_button;
      ToggleButton toggleTue = ViewBindings.findChildViewById(rootView, id);
      if (toggleTue == null) {
        break missingId;
      }

      id = R.id.wednesday_button;
      ToggleButton toggleWed = ViewBindings.findChildViewById(rootView, id);
      if (toggleWed == null) {
        break missingId;
      }

      id = R.id.thursday_button;
      ToggleButton toggleThu = ViewBindings.findChildViewById(rootView, id);
      if (toggleThu == null) {
        break missingId;
      }

      id = R.id.friday_button;
      ToggleButton toggleFri = ViewBindings.findChildViewById(rootView, id);
      if (toggleFri == null) {
        break missingId;
      }

      id = R.id.saturday_button;
      ToggleButton toggleSat = ViewBindings.findChildViewById(rootView, id);
      if (toggleSat == null) {
        break missingId;
      }

      return new DaysOfWeekBinding((LinearLayout) rootView, toggleSun, toggleMon, toggleTue,
          toggleWed, toggleThu, toggleFri, toggleSat);
    }
    // id still holds the ID that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
