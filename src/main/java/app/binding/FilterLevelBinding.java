/*
 * Binds a section of four ToggleButtons for filter levels under a ConstraintLayout root. There is
 * no inflate method, so callers pass the inflated root to bind, which requires all four toggles
 * and checks them in the order adult, kid, none, teen. The binding only holds references; it sets
 * no listeners and no checked state, so any rule linking the toggles is kept by the code that uses
 * them.
 */
package app.binding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class FilterLevelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToggleButton filterleveladult;

  @NonNull
  public final ToggleButton filterlevelkid;

  @NonNull
  public final ToggleButton filterlevelnone;

  @NonNull
  public final ToggleButton filterlevelteen;

  private FilterLevelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToggleButton filterleveladult, @NonNull ToggleButton filterlevelkid,
      @NonNull ToggleButton filterlevelnone, @NonNull ToggleButton filterlevelteen) {
    this.rootView = rootView;
    this.filterleveladult = filterleveladult;
    this.filterlevelkid = filterlevelkid;
    this.filterlevelnone = filterlevelnone;
    this.filterlevelteen = filterlevelteen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterLevelBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.filterleveladult;
      // Each lookup's generic cast needs a ToggleButton here. A plain Button with the same id
      // would throw ClassCastException rather than the missing-view error.
      ToggleButton filterleveladult = ViewBindings.findChildViewById(rootView, id);
      if (filterleveladult == null) {
        break missingId;
      }

      id = R.id.filterlevelkid;
      ToggleButton filterlevelkid = ViewBindings.findChildViewById(rootView, id);
      if (filterlevelkid == null) {
        break missingId;
      }

      id = R.id.filterlevelnone;
      ToggleButton filterlevelnone = ViewBindings.findChildViewById(rootView, id);
      if (filterlevelnone == null) {
        break missingId;
      }

      id = R.id.filterlevelteen;
      ToggleButton filterlevelteen = ViewBindings.findChildViewById(rootView, id);
      if (filterlevelteen == null) {
        break missingId;
      }

      // All four toggles have the same type, so this call depends purely on argument position.
      // Swapping two of them would compile but would point those fields at the wrong buttons.
      return new FilterLevelBinding((ConstraintLayout) rootView, filterleveladult, filterlevelkid,
          filterlevelnone, filterlevelteen);
    }
    // For example, if only filterlevelteen is absent, the first three lookups succeed and id still
    // holds R.id.filterlevelteen, so the message ends in id/filterlevelteen.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
