/*
 * Inflates the frag_tip_toast layout and binds seven views: a read-more button, a TabLayout, an
 * exit image, a bar layout, a container layout, a ViewPager2 and a title. The three-argument
 * inflate always finishes in bind, which searches the ids in a fixed order and stops at the first
 * missing one with a NullPointerException naming it. The bar layout has to be present for binding
 * to succeed, though no field keeps it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TipToastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnReadMore;

  @NonNull
  public final TabLayout dotsTabLayout;

  @NonNull
  public final ImageView imgTipsExit;

  @NonNull
  public final ConstraintLayout tipToastContainer;

  @NonNull
  public final ViewPager2 tipToastPager;

  @NonNull
  public final TextView tipsTitle;

  /**
   * tipBar and tipToastContainer are adjacent ConstraintLayout parameters, so swapping them would
   * still compile. bind passes them in its lookup order.
   */
  private TipToastBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnReadMore,
      @NonNull TabLayout dotsTabLayout, @NonNull ImageView imgTipsExit,
      @NonNull ConstraintLayout tipBar, @NonNull ConstraintLayout tipToastContainer,
      @NonNull ViewPager2 tipToastPager, @NonNull TextView tipsTitle) {
    this.rootView = rootView;
    this.btnReadMore = btnReadMore;
    this.dotsTabLayout = dotsTabLayout;
    this.imgTipsExit = imgTipsExit;
    this.tipToastContainer = tipToastContainer;
    this.tipToastPager = tipToastPager;
    this.tipsTitle = tipsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipToastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives root the parent's layout params, while
    // keeping root as the value handed to bind.
    View root = inflater.inflate(R.layout.frag_tip_toast, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipToastBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    // id is set before every search. For example, if btnReadMore, dotsTabLayout and imgTipsExit
    // resolve but tip_bar does not, id holds R.id.tip_bar when the block is left, and the message
    // names it.
    missingId: {
      id = R.id.btnReadMore;
      Button btnReadMore = ViewBindings.findChildViewById(rootView, id);
      if (btnReadMore == null) {
        break missingId;
      }

      id = R.id.dotsTabLayout;
      TabLayout dotsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (dotsTabLayout == null) {
        break missingId;
      }

      id = R.id.imgTipsExit;
      ImageView imgTipsExit = ViewBindings.findChildViewById(rootView, id);
      if (imgTipsExit == null) {
        break missingId;
      }

      // tip_bar must exist for bind to succeed, even though the binding has no field for it.
      id = R.id.tip_bar;
      ConstraintLayout tipBar = ViewBindings.findChildViewById(rootView, id);
      if (tipBar == null) {
        break missingId;
      }

      id = R.id.tipToastContainer;
      ConstraintLayout tipToastContainer = ViewBindings.findChildViewById(rootView, id);
      if (tipToastContainer == null) {
        break missingId;
      }

      id = R.id.tipToastPager;
      // The result is assigned as androidx ViewPager2, so the layout must declare that class or
      // the assignment throws ClassCastException.
      ViewPager2 tipToastPager = ViewBindings.findChildViewById(rootView, id);
      if (tipToastPager == null) {
        break missingId;
      }

      id = R.id.tips_title;
      TextView tipsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tipsTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new TipToastBinding((ConstraintLayout) rootView, btnReadMore, dotsTabLayout,
          imgTipsExit, tipBar, tipToastContainer, tipToastPager, tipsTitle);
    }
    // The id left over from the failed step is resolved to its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
