/*
 * Binds an item layout with a ConstraintLayout root, three profile photos and three initials. bind
 * requires all six child views, the three ImageViews first and then the three TextViews, and
 * throws an error naming the first one not found. Callers reach the layout through getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * view binding dla off time clone profile item
 *
 */
public final class OffTimeProfileBinding implements ViewBinding {
  /**
   * The item's root layout, the same instance that was passed to bind.
   */
  private final ConstraintLayout rootView;

  private OffTimeProfileBinding(ConstraintLayout rootView,
      ConstraintLayout offtimeItemCloneProfile,
      ImageView imgOffTimeItemCloneProfilePhoto1,
      ImageView imgOffTimeItemCloneProfilePhoto2,
      ImageView imgOffTimeItemCloneProfilePhoto3,
      TextView txtOffTimeItemCloneProfileInitial1,
      TextView txtOffTimeItemCloneProfileInitial2,
      TextView txtOffTimeItemCloneProfileInitial3) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static OffTimeProfileBinding bind(View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before the child checks run, unlike the bindings above that cast only
      // at construction.
      ConstraintLayout offtimeItemCloneProfile = (ConstraintLayout) rootView;

      id = R.id.imgOffTimeItemCloneProfilePhoto1;
      // Lookups search the views below rootView and not rootView itself, so these IDs must belong
      // to descendants.
      ImageView imgOffTimeItemCloneProfilePhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (imgOffTimeItemCloneProfilePhoto1 == null) {
        break missingId;
      }

      id = R.id.imgOffTimeItemCloneProfilePhoto2;
      ImageView imgOffTimeItemCloneProfilePhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (imgOffTimeItemCloneProfilePhoto2 == null) {
        break missingId;
      }

      id = R.id.imgOffTimeItemCloneProfilePhoto3;
      ImageView imgOffTimeItemCloneProfilePhoto3 = ViewBindings.findChildViewById(rootView, id);
      if (imgOffTimeItemCloneProfilePhoto3 == null) {
        break missingId;
      }

      id = R.id.txtOffTimeItemCloneProfileInitial1;
      TextView txtOffTimeItemCloneProfileInitial1 = ViewBindings.findChildViewById(rootView, id);
      if (txtOffTimeItemCloneProfileInitial1 == null) {
        break missingId;
      }

      id = R.id.txtOffTimeItemCloneProfileInitial2;
      TextView txtOffTimeItemCloneProfileInitial2 = ViewBindings.findChildViewById(rootView, id);
      if (txtOffTimeItemCloneProfileInitial2 == null) {
        break missingId;
      }

      id = R.id.txtOffTimeItemCloneProfileInitial3;
      TextView txtOffTimeItemCloneProfileInitial3 = ViewBindings.findChildViewById(rootView, id);
      if (txtOffTimeItemCloneProfileInitial3 == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the second argument is the same object as the
      // first, already cast.
      return new OffTimeProfileBinding((ConstraintLayout) rootView, offtimeItemCloneProfile,
          imgOffTimeItemCloneProfilePhoto1, imgOffTimeItemCloneProfilePhoto2,
          imgOffTimeItemCloneProfilePhoto3, txtOffTimeItemCloneProfileInitial1,
          txtOffTimeItemCloneProfileInitial2, txtOffTimeItemCloneProfileInitial3);
    }
    // If, say, the second initial is missing, id equals R.id.txtOffTimeItemCloneProfileInitial2
    // and the message ends with ":id/txtOffTimeItemCloneProfileInitial2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
