/*
 * Binds the activity_home layout: the inflate methods build the view tree from that layout, and
 * bind finds twenty-nine children by id under a RelativeLayout root. The constructor receives all
 * twenty-nine but keeps only seventeen as public fields, plus the root. The container, sidebar
 * image, navigation view, toolbar and eight of the drawer text entries are checked for presence
 * and then not retained. Lookups stop at the first missing id, which bind turns into an exception
 * naming that resource. Both inflate overloads end in bind, so the same presence rules apply to a
 * freshly inflated tree and to one passed in directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to RelativeLayout before storing it here.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by id under the root like every other child, so it must appear in the tree that bind
   * receives.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDevices;

  @NonNull
  public final ImageView imgHomeTitle;

  @NonNull
  public final ImageView imgNavDrawerIcon;

  @NonNull
  public final TextView trAddProfile;

  @NonNull
  public final TextView trDevices;

  @NonNull
  public final TextView trHelp;

  @NonNull
  public final TextView trHome;

  @NonNull
  public final TextView trManage;

  @NonNull
  public final TextView trParentResources;

  @NonNull
  public final TextView trPrivacyPolicy;

  @NonNull
  public final TextView trTermsOfUse;

  @NonNull
  public final TextView txtTitleDevices;

  @NonNull
  public final TextView txtTitleManage;

  @NonNull
  public final TextView txtTitlePaused;

  @NonNull
  public final TextView txtTitleSubscription;

  /**
   * Parameters follow bind's lookup order. Twelve of them are not stored in any field, so callers
   * who need those views must look them up again from getRoot().
   */
  private HomeBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout containerHome,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageView imgBack,
      @NonNull ImageView imgDevices, @NonNull ImageView imgHomeTitle,
      @NonNull ImageView imgNavDrawerIcon, @NonNull ImageView imgSidebarBottomTitle,
      @NonNull NavigationView navDrawer, @NonNull Toolbar tbHomeActivity,
      @NonNull TextView trAbout, @NonNull TextView trAddProfile, @NonNull TextView trCompatibility,
      @NonNull TextView trDevices, @NonNull TextView trFamAllowances,
      @NonNull TextView trFamWhere, @NonNull TextView trHelp, @NonNull TextView trHome,
      @NonNull TextView trHomebase, @NonNull TextView trManage, @NonNull TextView trMyCircle,
      @NonNull TextView trParentResources, @NonNull TextView trPrivacyPolicy,
      @NonNull TextView trRefer, @NonNull TextView trSubscribe, @NonNull TextView trTermsOfUse,
      @NonNull TextView txtTitleDevices, @NonNull TextView txtTitleManage,
      @NonNull TextView txtTitlePaused, @NonNull TextView txtTitleSubscription) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.imgBack = imgBack;
    this.imgDevices = imgDevices;
    this.imgHomeTitle = imgHomeTitle;
    this.imgNavDrawerIcon = imgNavDrawerIcon;
    this.trAddProfile = trAddProfile;
    this.trDevices = trDevices;
    this.trHelp = trHelp;
    this.trHome = trHome;
    this.trManage = trManage;
    this.trParentResources = trParentResources;
    this.trPrivacyPolicy = trPrivacyPolicy;
    this.trTermsOfUse = trTermsOfUse;
    this.txtTitleDevices = txtTitleDevices;
    this.txtTitleManage = txtTitleManage;
    this.txtTitlePaused = txtTitlePaused;
    this.txtTitleSubscription = txtTitleSubscription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout attributes have no parent to build layout params from,
   * and the tree is left detached.
   */
  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it is used only to build the root's layout params. Because false is
   * passed to the inflater, the inflater returns the inflated root instead of the parent, which is
   * the view bind needs.
   */
  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it. The
    // view is added before bind runs, so if bind throws, the view stays attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree contains all twenty-nine ids; the root itself must also be a
   * RelativeLayout, or the final cast throws.
   */
  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // On the first missing view, the block is left with that view's id.
    int id;
    missingId: {
      // container_home is looked up first. When several views are missing, the error names the
      // earliest one in this order, whatever their order in the layout.
      id = R.id.container_home;
      FrameLayout containerHome = ViewBindings.findChildViewById(rootView, id);
      if (containerHome == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDevices;
      ImageView imgDevices = ViewBindings.findChildViewById(rootView, id);
      if (imgDevices == null) {
        break missingId;
      }

      id = R.id.imgHomeTitle;
      ImageView imgHomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgHomeTitle == null) {
        break missingId;
      }

      id = R.id.imgNavDrawerIcon;
      ImageView imgNavDrawerIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgNavDrawerIcon == null) {
        break missingId;
      }

      id = R.id.imgSidebarBottomTitle;
      ImageView imgSidebarBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgSidebarBottomTitle == null) {
        break missingId;
      }

      // navDrawer and tbHomeActivity must be present for bind to succeed, even though no field
      // keeps them.
      id = R.id.nav_drawer;
      NavigationView navDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navDrawer == null) {
        break missingId;
      }

      id = R.id.tbHomeActivity;
      Toolbar tbHomeActivity = ViewBindings.findChildViewById(rootView, id);
      if (tbHomeActivity == null) {
        break missingId;
      }

      // trAbout is required here as well, although only trAddProfile and some later entries are
      // stored.
      id = R.id.trAbout;
      TextView trAbout = ViewBindings.findChildViewById(rootView, id);
      if (trAbout == null) {
        break missingId;
      }

      id = R.id.trAddProfile;
      TextView trAddProfile = ViewBindings.findChildViewById(rootView, id);
      if (trAddProfile == null) {
        break missingId;
      }

      id = R.id.trCompatibility;
      TextView trCompatibility = ViewBindings.findChildViewById(rootView, id);
      if (trCompatibility == null) {
        break missingId;
      }

      id = R.id.trDevices;
      TextView trDevices = ViewBindings.findChildViewById(rootView, id);
      if (trDevices == null) {
        break missingId;
      }

      id = R.id.trFamAllowances;
      TextView trFamAllowances = ViewBindings.findChildViewById(rootView, id);
      if (trFamAllowances == null) {
        break missingId;
      }

      id = R.id.trFamWhere;
      TextView trFamWhere = ViewBindings.findChildViewById(rootView, id);
      if (trFamWhere == null) {
        break missingId;
      }

      id = R.id.trHelp;
      TextView trHelp = ViewBindings.findChildViewById(rootView, id);
      if (trHelp == null) {
        break missingId;
      }

      id = R.id.trHome;
      TextView trHome = ViewBindings.findChildViewById(rootView, id);
      if (trHome == null) {
        break missingId;
      }

      id = R.id.trHomebase;
      TextView trHomebase = ViewBindings.findChildViewById(rootView, id);
      if (trHomebase == null) {
        break missingId;
      }

      id = R.id.trManage;
      TextView trManage = ViewBindings.findChildViewById(rootView, id);
      if (trManage == null) {
        break missingId;
      }

      id = R.id.trMyCircle;
      TextView trMyCircle = ViewBindings.findChildViewById(rootView, id);
      if (trMyCircle == null) {
        break missingId;
      }

      id = R.id.trParentResources;
      TextView trParentResources = ViewBindings.findChildViewById(rootView, id);
      if (trParentResources == null) {
        break missingId;
      }

      id = R.id.trPrivacyPolicy;
      TextView trPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (trPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.trRefer;
      TextView trRefer = ViewBindings.findChildViewById(rootView, id);
      if (trRefer == null) {
        break missingId;
      }

      id = R.id.trSubscribe;
      TextView trSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (trSubscribe == null) {
        break missingId;
      }

      id = R.id.trTermsOfUse;
      TextView trTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (trTermsOfUse == null) {
        break missingId;
      }

      id = R.id.txtTitleDevices;
      TextView txtTitleDevices = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleDevices == null) {
        break missingId;
      }

      id = R.id.txtTitleManage;
      TextView txtTitleManage = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleManage == null) {
        break missingId;
      }

      id = R.id.txtTitlePaused;
      TextView txtTitlePaused = ViewBindings.findChildViewById(rootView, id);
      if (txtTitlePaused == null) {
        break missingId;
      }

      id = R.id.txtTitleSubscription;
      TextView txtTitleSubscription = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleSubscription == null) {
        break missingId;
      }

      // Runs only after all twenty-nine lookups succeed; a root that is not a RelativeLayout fails
      // here with ClassCastException.
      return new HomeBinding((RelativeLayout) rootView, containerHome, drawerLayout, imgBack,
          imgDevices, imgHomeTitle, imgNavDrawerIcon, imgSidebarBottomTitle, navDrawer,
          tbHomeActivity, trAbout, trAddProfile, trCompatibility, trDevices, trFamAllowances,
          trFamWhere, trHelp, trHome, trHomebase, trManage, trMyCircle, trParentResources,
          trPrivacyPolicy, trRefer, trSubscribe, trTermsOfUse, txtTitleDevices, txtTitleManage,
          txtTitlePaused, txtTitleSubscription);
    }
    // For example, if trAbout is absent, the block breaks with id equal to R.id.trAbout, every
    // lookup from trAddProfile onward is skipped, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the failure as a NullPointerException with the qualified resource name appended to
    // the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
