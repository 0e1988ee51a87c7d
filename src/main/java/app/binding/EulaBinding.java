/*
 * Inflates the activity_eula layout and binds two buttons, an included check-box block, a scroll
 * container, a title and a terms text view. Lookups run in a fixed order inside one labelled
 * block. The included check-box view is wrapped by CheckBoxBinding.bind as soon as it is found,
 * before the remaining views are searched. The container and title must exist for binding to
 * succeed, though the fields keep only the buttons, the nested check-box binding and the terms
 * text. Any absent id ends in a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EulaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnEulaCancel;

  @NonNull
  public final CheckBoxBinding checkBox;

  @NonNull
  public final TextView txtTnC;

  /**
   * eulaContainer and eulaTitle sit between checkBox and txtTnC to match the lookup order in bind.
   * eulaTitle and txtTnC are both TextViews, so swapping them would still compile.
   */
  private EulaBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnContinue,
      @NonNull Button btnEulaCancel, @NonNull CheckBoxBinding checkBox,
      @NonNull ScrollView eulaContainer, @NonNull TextView eulaTitle, @NonNull TextView txtTnC) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnEulaCancel = btnEulaCancel;
    this.checkBox = checkBox;
    this.txtTnC = txtTnC;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EulaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EulaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives root the parent's layout params, while
    // keeping root as the value passed on to bind.
    View root = inflater.inflate(R.layout.activity_eula, parent, false);
    // When attachToParent is true, a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EulaBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnEulaCancel;
      Button btnEulaCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnEulaCancel == null) {
        break missingId;
      }

      id = R.id.checkBox;
      // Found as a plain View and passed to CheckBoxBinding.bind. The checkBox field holds that
      // nested binding, so callers reach the actual widgets through it.
      View checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }
      // This nested call runs before the container, title and terms lookups. A failure inside it
      // therefore surfaces first, even when one of those later views is also missing.
      CheckBoxBinding binding_checkBox = CheckBoxBinding.bind(checkBox);

      id = R.id.eulaContainer;
      ScrollView eulaContainer = ViewBindings.findChildViewById(rootView, id);
      if (eulaContainer == null) {
        break missingId;
      }

      id = R.id.eulaTitle;
      TextView eulaTitle = ViewBindings.findChildViewById(rootView, id);
      if (eulaTitle == null) {
        break missingId;
      }

      id = R.id.txtTnC;
      TextView txtTnC = ViewBindings.findChildViewById(rootView, id);
      if (txtTnC == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new EulaBinding((ConstraintLayout) rootView, btnContinue, btnEulaCancel,
          binding_checkBox, eulaContainer, eulaTitle, txtTnC);
    }
    // The last id tried before the break is turned into its resource name, so the message points
    // at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
