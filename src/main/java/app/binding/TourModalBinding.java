/*
 * Inflates the tour_modal layout and binds two buttons, a CardView, a ViewPager2 and a
 * LinearLayout under a ConstraintLayout root. The one-argument inflate passes a null parent to the
 * three-argument form, and both end in bind. Each path therefore performs the same five ordered
 * lookups and throws a NullPointerException naming the first id that is absent. Every looked-up
 * view is kept in a field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TourModalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPrimary;

  @NonNull
  public final Button btnSecondary;

  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final ViewPager2 modalViewPager;

  @NonNull
  public final LinearLayout pageIndicatorContainer;

  /**
   * btnPrimary and btnSecondary are both Buttons, so swapping them in a call would compile. bind
   * passes them in lookup order, primary first.
   */
  private TourModalBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPrimary,
      @NonNull Button btnSecondary, @NonNull CardView cardContainer,
      @NonNull ViewPager2 modalViewPager, @NonNull LinearLayout pageIndicatorContainer) {
    this.rootView = rootView;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
    this.cardContainer = cardContainer;
    this.modalViewPager = modalViewPager;
    this.pageIndicatorContainer = pageIndicatorContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TourModalBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root is detached and has no container-derived layout params
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TourModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives root the parent's layout params. Adding it
    // by hand afterwards keeps root as the inflated view passed to bind.
    View root = inflater.inflate(R.layout.tour_modal, parent, false);
    // When attachToParent is true, a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TourModalBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    // id is updated before each search. For example, if both buttons and cardContainer resolve but
    // modalViewPager does not, id ends as R.id.modalViewPager and the message names it.
    missingId: {
      id = R.id.btnPrimary;
      Button btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btnSecondary;
      Button btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      id = R.id.cardContainer;
      CardView cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.modalViewPager;
      ViewPager2 modalViewPager = ViewBindings.findChildViewById(rootView, id);
      if (modalViewPager == null) {
        break missingId;
      }

      id = R.id.pageIndicatorContainer;
      // The indicator container is assigned as a LinearLayout, so the layout must declare that
      // class or the assignment throws ClassCastException.
      LinearLayout pageIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicatorContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new TourModalBinding((ConstraintLayout) rootView, btnPrimary, btnSecondary,
          cardContainer, modalViewPager, pageIndicatorContainer);
    }
    // getResourceName turns the last attempted id into its readable name, pointing the error at
    // the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
