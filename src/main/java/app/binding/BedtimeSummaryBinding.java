/*
 * Binds the bedtime summary screen: a `ScrollView` holding an inner container, an awake notice and
 * two bedtime cards, one for weekdays and one for the weekend. `inflate` builds the tree from
 * `R.layout.activity_bedtimesummary` and passes it to `bind`. `bind` requires all four children
 * and binds each card through `BedTimeCardBinding`. Only the two card bindings are kept as fields
 * beside the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class BedtimeSummaryBinding implements ViewBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final BedTimeCardBinding weekdayBedTimeCard;

  @NonNull
  public final BedTimeCardBinding weekendBedTimeCard;

  private BedtimeSummaryBinding(@NonNull ScrollView root,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout bedtimeRootContainer,
      @NonNull TextView txtBedTimeAwakeNotice, @NonNull BedTimeCardBinding weekdayBedTimeCard,
      @NonNull BedTimeCardBinding weekendBedTimeCard) {
    this.root = root;
    this.weekdayBedTimeCard = weekdayBedTimeCard;
    this.weekendBedTimeCard = weekendBedTimeCard;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static BedtimeSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the layout root gets no layout params from a
    // parent view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BedtimeSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so the returned view is the layout root. A true
    // `attachToParent` then adds it by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_bedtimesummary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BedtimeSummaryBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view so the error below names it.
    int id;
    missingId: {
      id = R.id.bedtimeRootContainer;
      // Found by ID rather than taken from the root, since the root here is the `ScrollView` and
      // this container sits beneath it.
      androidx.constraintlayout.widget.ConstraintLayout bedtimeRootContainer = ViewBindings.findChildViewById(rootView, id);
      if (bedtimeRootContainer == null) {
        break missingId;
      }

      id = R.id.txtBedTimeAwakeNotice;
      TextView txtBedTimeAwakeNotice = ViewBindings.findChildViewById(rootView, id);
      if (txtBedTimeAwakeNotice == null) {
        break missingId;
      }

      id = R.id.weekdayBedTimeCard;
      View weekdayBedTimeCard = ViewBindings.findChildViewById(rootView, id);
      if (weekdayBedTimeCard == null) {
        break missingId;
      }
      // Each card is bound against its own subtree, so both cards can use the same inner IDs. A
      // view missing inside the weekday card fails here, before the weekend card is looked up.
      BedTimeCardBinding binding_weekdayBedTimeCard = BedTimeCardBinding.bind(weekdayBedTimeCard);

      id = R.id.weekendBedTimeCard;
      View weekendBedTimeCard = ViewBindings.findChildViewById(rootView, id);
      if (weekendBedTimeCard == null) {
        break missingId;
      }
      BedTimeCardBinding binding_weekendBedTimeCard = BedTimeCardBinding.bind(weekendBedTimeCard);

      // Casts the root to `ScrollView` only after all four children are found; any other root type
      // throws `ClassCastException`.
      return new BedtimeSummaryBinding((ScrollView) rootView, bedtimeRootContainer,
          txtBedTimeAwakeNotice, binding_weekdayBedTimeCard, binding_weekendBedTimeCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
