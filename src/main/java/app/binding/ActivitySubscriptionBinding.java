/*
 * Binds the activity_subscription layout: two included plan sections, a continue button and
 * several texts, together with a feature list container and a guideline. Both plan sections use
 * SubscriptionPlanBinding, so the same nested binding type is applied to two different included
 * roots. The field names do not match their ids: annualSub comes from btnAnnualSub and monthlySub
 * from btnMonthlySub. As in the sibling bindings, bind checks each id in order and throws a
 * NullPointerException naming the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class ActivitySubscriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SubscriptionPlanBinding annualSub;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final SubscriptionPlanBinding monthlySub;

  @NonNull
  public final TextView txtTrialDescription;

  private ActivitySubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull SubscriptionPlanBinding annualSub, @NonNull Button btnContinue,
      @NonNull SubscriptionPlanBinding monthlySub, @NonNull LinearLayout featureListContainer,
      @NonNull Guideline guideline, @NonNull TextView txtSubDescription,
      @NonNull TextView txtSubTitle, @NonNull TextView txtTrialDescription) {
    this.rootView = rootView;
    this.annualSub = annualSub;
    this.btnContinue = btnContinue;
    this.monthlySub = monthlySub;
    this.txtTrialDescription = txtTrialDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.btnAnnualSub;
      View btnAnnualSub = ViewBindings.findChildViewById(rootView, id);
      if (btnAnnualSub == null) {
        break missingId;
      }
      // The included view is bound at once. A plan layout missing one of its own children
      // therefore throws from SubscriptionPlanBinding.bind before btnContinue and the later ids
      // are checked.
      SubscriptionPlanBinding binding_btnAnnualSub = SubscriptionPlanBinding.bind(btnAnnualSub);

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnMonthlySub;
      View btnMonthlySub = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthlySub == null) {
        break missingId;
      }
      SubscriptionPlanBinding binding_btnMonthlySub = SubscriptionPlanBinding.bind(btnMonthlySub);

      id = R.id.featureListContainer;
      // The view with this id must be a LinearLayout. A view of any other type fails the lookup's
      // cast with ClassCastException.
      LinearLayout featureListContainer = ViewBindings.findChildViewById(rootView, id);
      if (featureListContainer == null) {
        break missingId;
      }

      // The view carrying this id must be a Guideline.
      id = com.tornevan.circle.R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.txtSubDescription;
      TextView txtSubDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtSubDescription == null) {
        break missingId;
      }

      id = R.id.txtSubTitle;
      TextView txtSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSubTitle == null) {
        break missingId;
      }

      id = R.id.txtTrialDescription;
      TextView txtTrialDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtTrialDescription == null) {
        break missingId;
      }

      // The argument order is annual plan, continue button, then monthly plan, matching the
      // constructor. Both plan arguments have the same type, so swapping them would compile and
      // quietly swap annualSub with monthlySub.
      return new ActivitySubscriptionBinding((ConstraintLayout) rootView, binding_btnAnnualSub,
          btnContinue, binding_btnMonthlySub, featureListContainer, guideline, txtSubDescription,
          txtSubTitle, txtTrialDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
