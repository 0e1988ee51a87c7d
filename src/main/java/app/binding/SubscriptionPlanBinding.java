package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * One subscription plan card (btnAnnualSub or btnMonthlySub in activity_subscription) with a
 * ConstraintLayout root. Bind only. The lookups search below the given root, so the two cards in
 * one layout each yield their own views although their IDs are the same.
 */
public final class SubscriptionPlanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout btnLayout;

  @NonNull
  public final TextView txtBilled;

  @NonNull
  public final TextView txtPeriod;

  @NonNull
  public final TextView txtPeriodShort;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtShortDescription;

  private SubscriptionPlanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout btnLayout, @NonNull TextView txtBilled, @NonNull TextView txtPeriod,
      @NonNull TextView txtPeriodShort, @NonNull TextView txtPrice,
      @NonNull TextView txtShortDescription) {
    this.rootView = rootView;
    this.btnLayout = btnLayout;
    this.txtBilled = txtBilled;
    this.txtPeriod = txtPeriod;
    this.txtPeriodShort = txtPeriodShort;
    this.txtPrice = txtPrice;
    this.txtShortDescription = txtShortDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionPlanBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnLayout;
      ConstraintLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.txtBilled;
      TextView txtBilled = ViewBindings.findChildViewById(rootView, id);
      if (txtBilled == null) {
        break missingId;
      }

      id = R.id.txtPeriod;
      TextView txtPeriod = ViewBindings.findChildViewById(rootView, id);
      if (txtPeriod == null) {
        break missingId;
      }

      id = R.id.txtPeriodShort;
      TextView txtPeriodShort = ViewBindings.findChildViewById(rootView, id);
      if (txtPeriodShort == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txtShortDescription;
      TextView txtShortDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtShortDescription == null) {
        break missingId;
      }

      return new SubscriptionPlanBinding((ConstraintLayout) rootView, btnLayout, txtBilled,
          txtPeriod, txtPeriodShort, txtPrice, txtShortDescription);
    }
    // id still holds the ID that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
