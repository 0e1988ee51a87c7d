/*
 * Builds a binding for a LinearLayout that holds four requirement items, finding each child by ID
 * and wrapping it in its own RequirementItemBinding. Lookups run in order from criteria1 to
 * criteria4 and stop at the first one not found, and the public fields give callers each item's
 * binding.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * criteria list view binding
 *
 */
public final class CriteriaListBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RequirementItemBinding criteria1;

  public final RequirementItemBinding criteria2;

  public final RequirementItemBinding criteria3;

  public final RequirementItemBinding criteria4;

  private CriteriaListBinding(LinearLayout rootView,
      RequirementItemBinding criteria1, RequirementItemBinding criteria2,
      RequirementItemBinding criteria3, RequirementItemBinding criteria4) {
    this.rootView = rootView;
    this.criteria1 = criteria1;
    this.criteria2 = criteria2;
    this.criteria3 = criteria3;
    this.criteria4 = criteria4;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CriteriaListBinding bind(View rootView) {
    int id;
    // The labeled block is an early exit: any break skips construction, and id still holds the ID
    // that failed, which the code after the block turns into an error.
    missingId: {
      id = R.id.criteria1;
      View criteria1 = ViewBindings.findChildViewById(rootView, id);
      if (criteria1 == null) {
        break missingId;
      }
      RequirementItemBinding binding_criteria1 = RequirementItemBinding.bind(criteria1);

      id = R.id.criteria2;
      View criteria2 = ViewBindings.findChildViewById(rootView, id);
      if (criteria2 == null) {
        break missingId;
      }
      RequirementItemBinding binding_criteria2 = RequirementItemBinding.bind(criteria2);

      id = R.id.criteria3;
      View criteria3 = ViewBindings.findChildViewById(rootView, id);
      if (criteria3 == null) {
        break missingId;
      }
      RequirementItemBinding binding_criteria3 = RequirementItemBinding.bind(criteria3);

      id = R.id.criteria4;
      View criteria4 = ViewBindings.findChildViewById(rootView, id);
      if (criteria4 == null) {
        break missingId;
      }
      RequirementItemBinding binding_criteria4 = RequirementItemBinding.bind(criteria4);

      // The LinearLayout cast comes only after all four children are found, so a wrong root type
      // surfaces as ClassCastException rather than as the missing-ID error.
      return new CriteriaListBinding((LinearLayout) rootView, binding_criteria1, binding_criteria2,
          binding_criteria3, binding_criteria4);
    }
    // getResourceName yields a "package:type/entry" name, so a missing criteria3 gives "Missing
    // required view with ID: <package>:id/criteria3".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
