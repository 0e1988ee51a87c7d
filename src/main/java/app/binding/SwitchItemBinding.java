/*
 * Binds a switch row: a `ConstraintLayout` holding a `SwitchCompat` and its text label, both
 * exposed as fields. It offers only `bind`; `AutoAssignDevicesBinding` uses it on its
 * `switchContainer` view. A missing child stops binding with a `NullPointerException` naming the
 * inner ID.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class SwitchItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final SwitchCompat itemSwitch;

  @NonNull
  public final TextView switchText;

  private SwitchItemBinding(@NonNull ConstraintLayout root, @NonNull SwitchCompat itemSwitch,
      @NonNull TextView switchText) {
    this.root = root;
    this.itemSwitch = itemSwitch;
    this.switchText = switchText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SwitchItemBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view so the error below names it.
    int id;
    missingId: {
      // The switch is checked before the label, so a row missing both reports `itemSwitch`.
      id = R.id.itemSwitch;
      SwitchCompat itemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitch == null) {
        break missingId;
      }

      id = R.id.switchText;
      TextView switchText = ViewBindings.findChildViewById(rootView, id);
      if (switchText == null) {
        break missingId;
      }

      // The row's root must be a `ConstraintLayout`. The cast runs after both children are found
      // and throws `ClassCastException` otherwise.
      return new SwitchItemBinding((ConstraintLayout) rootView, itemSwitch, switchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
