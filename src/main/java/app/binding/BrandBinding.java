/*
 * Binds a small section whose root is a LinearLayout holding a single image with id imgBrand.
 * There is no inflate method, so callers pass an already inflated root to bind, which requires
 * that image and otherwise throws a NullPointerException naming imgBrand.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class BrandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BrandBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgBrand) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.imgBrand;
      ImageView imgBrand = ViewBindings.findChildViewById(rootView, id);
      if (imgBrand == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout. That check
      // happens only after imgBrand has been found.
      return new BrandBinding((LinearLayout) rootView, imgBrand);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
