/*
 * Binds one time row, a `ConstraintLayout` with two text views. `BedTimeCardBinding` binds it
 * twice, once for its start row and once for its end row. `bind` requires `txtStartTime` and
 * `txtTimeValue`, and fails with a `NullPointerException` naming the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class TimeRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Both text views reach the constructor only after `bind` has found them, but neither is
   * assigned to a field; the root is the only stored view.
   */
  private TimeRowBinding(@NonNull ConstraintLayout root, @NonNull TextView txtStartTime,
      @NonNull TextView txtTimeValue) {
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TimeRowBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view so the error below names it.
    int id;
    missingId: {
      id = R.id.txtStartTime;
      TextView txtStartTime = ViewBindings.findChildViewById(rootView, id);
      if (txtStartTime == null) {
        break missingId;
      }

      id = R.id.txtTimeValue;
      TextView txtTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeValue == null) {
        break missingId;
      }

      // The cast runs last, so a row with both text views but a non-`ConstraintLayout` root throws
      // `ClassCastException` instead of the missing-ID error.
      return new TimeRowBinding((ConstraintLayout) rootView, txtStartTime, txtTimeValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
