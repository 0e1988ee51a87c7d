/*
 * Binds the activity_splash layout: continue and login buttons, a ViewPager2 for the feature tour,
 * a TabLayout of dots and a title image. bind makes six lookups, starting with a ConstraintLayout
 * Barrier. When several views are missing, only the first one in that order is reported in the
 * exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.tornevan.circle.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnSplashLogin;

  @NonNull
  public final TabLayout dotsTabLayout;

  @NonNull
  public final ViewPager2 featureTourViewPager;

  @NonNull
  public final ImageView imgTitle;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull Button btnContinue, @NonNull Button btnSplashLogin,
      @NonNull TabLayout dotsTabLayout, @NonNull ViewPager2 featureTourViewPager,
      @NonNull ImageView imgTitle) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnSplashLogin = btnSplashLogin;
    this.dotsTabLayout = dotsTabLayout;
    this.featureTourViewPager = featureTourViewPager;
    this.imgTitle = imgTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The fully qualified layout reference resolves to the same R class as the import, so it
    // inflates the same resource as an unqualified reference would.
    View root = inflater.inflate(com.tornevan.circle.R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.barrier;
      // The view with id barrier must be a constraint Barrier, a ConstraintLayout helper. Its
      // absence stops binding before any of the buttons are checked.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.btnSplashLogin;
      Button btnSplashLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnSplashLogin == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.dotsTabLayout;
      TabLayout dotsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (dotsTabLayout == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.featureTourViewPager;
      // The pager is found by id like any other view. Pairing it with dotsTabLayout is left to the
      // code that uses this binding; bind sets up neither view.
      ViewPager2 featureTourViewPager = ViewBindings.findChildViewById(rootView, id);
      if (featureTourViewPager == null) {
        break missingId;
      }

      id = com.tornevan.circle.R.id.imgTitle;
      ImageView imgTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgTitle == null) {
        break missingId;
      }

      // Only after all six lookups succeed is the root cast to ConstraintLayout and the binding
      // built, with the barrier passed in second position.
      return new ActivitySplashBinding((ConstraintLayout) rootView, barrier, btnContinue,
          btnSplashLogin, dotsTabLayout, featureTourViewPager, imgTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
