/*
 * Binds one bedtime card layout. It offers only `bind`, because the card is found inside another
 * screen's tree, as `BedtimeSummaryBinding` does twice. `bind` checks twelve required views in a
 * fixed order and hands five of them to their own bindings: `TimeRowBinding` twice, then
 * `SeparatorBinding`, `OffTimeProfileBinding` and `WeekdaysBinding`. Six of those views are kept
 * as fields beside the root. The first view absent ends binding with a `NullPointerException`
 * naming its ID.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class BedTimeCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TimeRowBinding containerEndTime;

  @NonNull
  public final TimeRowBinding containerStartTime;

  @NonNull
  public final ImageView imgBedTimeIcon;

  @NonNull
  public final SwitchCompat switchTime;

  @NonNull
  public final TextView txtStartTimeLabel;

  @NonNull
  public final WeekdaysBinding txtWeekContainer;

  /**
   * Stores the two time rows, the icon, the switch, the start-time label and the weekday row. The
   * barrier, chevron, both separators, the profile container and the allowed-apps label are
   * checked by `bind` but not assigned here.
   */
  private BedTimeCardBinding(@NonNull ConstraintLayout root,
      @NonNull Barrier barrier, @NonNull ImageView chevron,
      @NonNull TimeRowBinding containerEndTime, @NonNull TimeRowBinding containerStartTime,
      @NonNull ImageView imgBedTimeIcon, @NonNull View sep0,
      @NonNull SeparatorBinding separatorBottom,
      @NonNull OffTimeProfileBinding sharedProfileContainer, @NonNull SwitchCompat switchTime,
      @NonNull TextView txtAllowedApps, @NonNull TextView txtStartTimeLabel,
      @NonNull WeekdaysBinding txtWeekContainer) {
    this.root = root;
    this.containerEndTime = containerEndTime;
    this.containerStartTime = containerStartTime;
    this.imgBedTimeIcon = imgBedTimeIcon;
    this.switchTime = switchTime;
    this.txtStartTimeLabel = txtStartTimeLabel;
    this.txtWeekContainer = txtWeekContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static BedTimeCardBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view so the error below names it.
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // From here on the IDs are written with the full package of the same `R` class imported
      // above, so these lookups behave exactly like the short form used for the barrier.
      id = com.tornevan.circle.R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.containerEndTime;
      View containerEndTime = ViewBindings.findChildViewById(rootView, id);
      if (containerEndTime == null) {
        break missingId;
      }
      // Each `TimeRowBinding.bind` searches only its own row. Both rows can therefore hold the
      // same inner IDs (`txtStartTime`, `txtTimeValue`) without one row's lookup finding the
      // other's views.
      TimeRowBinding binding_containerEndTime = TimeRowBinding.bind(containerEndTime);

      id = com.tornevan.circle.R.id.containerStartTime;
      View containerStartTime = ViewBindings.findChildViewById(rootView, id);
      if (containerStartTime == null) {
        break missingId;
      }
      TimeRowBinding binding_containerStartTime = TimeRowBinding.bind(containerStartTime);

      id = com.tornevan.circle.R.id.imgBedTimeIcon;
      ImageView imgBedTimeIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgBedTimeIcon == null) {
        break missingId;
      }

      // `sep0` is required but kept as a plain `View` with no nested binding, unlike
      // `separator_bottom` below, which is bound through `SeparatorBinding`.
      id = com.tornevan.circle.R.id.sep0;
      View sep0 = ViewBindings.findChildViewById(rootView, id);
      if (sep0 == null) {
        break missingId;
      }

      // The resource ID uses an underscore while the local name is camel-cased; an error for this
      // view names `separator_bottom`.
      id = com.tornevan.circle.R.id.separator_bottom;
      View separatorBottom = ViewBindings.findChildViewById(rootView, id);
      if (separatorBottom == null) {
        break missingId;
      }
      SeparatorBinding binding_separatorBottom = SeparatorBinding.bind(separatorBottom);

      id = com.tornevan.circle.R.id.sharedProfileContainer;
      View sharedProfileContainer = ViewBindings.findChildViewById(rootView, id);
      if (sharedProfileContainer == null) {
        break missingId;
      }
      // A view missing inside the profile container is reported by `OffTimeProfileBinding` itself,
      // before `switchTime` or any later view is checked.
      OffTimeProfileBinding binding_sharedProfileContainer = OffTimeProfileBinding.bind(sharedProfileContainer);

      id = com.tornevan.circle.R.id.switchTime;
      SwitchCompat switchTime = ViewBindings.findChildViewById(rootView, id);
      if (switchTime == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.txtAllowedApps;
      TextView txtAllowedApps = ViewBindings.findChildViewById(rootView, id);
      if (txtAllowedApps == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.txtStartTimeLabel;
      TextView txtStartTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtStartTimeLabel == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.txtWeekContainer;
      View txtWeekContainer = ViewBindings.findChildViewById(rootView, id);
      if (txtWeekContainer == null) {
        break missingId;
      }
      WeekdaysBinding binding_txtWeekContainer = WeekdaysBinding.bind(txtWeekContainer);

      // The root is cast only after every child has been found. A root of the wrong type therefore
      // surfaces as `ClassCastException` here, not as a missing-ID error.
      return new BedTimeCardBinding((ConstraintLayout) rootView, barrier, chevron,
          binding_containerEndTime, binding_containerStartTime, imgBedTimeIcon, sep0,
          binding_separatorBottom, binding_sharedProfileContainer, switchTime, txtAllowedApps,
          txtStartTimeLabel, binding_txtWeekContainer);
    }
    // With the view list above, a card that lacks both `chevron` and `switchTime` reports
    // `chevron`, because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
