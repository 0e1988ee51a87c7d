/*
 * Inflates the activity_crossroads layout, whose root is a ScrollView, and binds fourteen child
 * views by id. It exposes a login button, two CardViews with their images, titles and body texts,
 * and a footnote. The single-argument inflate delegates to the three-argument one with no parent,
 * and that one always ends in bind, so every path runs the same ordered lookups. Two arrow
 * ImageViews and two ConstraintLayouts are also required by bind, although no field exposes them.
 * Any absent id aborts construction with a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CrossroadsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final CardView cardView1;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final ImageView imgCrcard1;

  @NonNull
  public final ImageView imgCrcard2;

  @NonNull
  public final TextView titleCrCard1;

  @NonNull
  public final TextView titleCrcard2;

  @NonNull
  public final TextView txtCrCard1;

  @NonNull
  public final TextView txtCrCard2;

  @NonNull
  public final TextView txtFootnote;

  /**
   * Parameter order follows the order in which bind looks views up, not the field order. Several
   * parameters share a type (CardView, ImageView, TextView), so swapping two of them would still
   * compile and silently attach the wrong view to a field.
   */
  private CrossroadsBinding(@NonNull ScrollView rootView, @NonNull Button btnLogin,
      @NonNull CardView cardView1, @NonNull CardView cardView2, @NonNull ImageView cardArrow1,
      @NonNull ImageView cardArrow2, @NonNull ConstraintLayout crCard1,
      @NonNull ConstraintLayout crCard2, @NonNull ImageView imgCrcard1,
      @NonNull ImageView imgCrcard2, @NonNull TextView titleCrCard1,
      @NonNull TextView titleCrcard2, @NonNull TextView txtCrCard1, @NonNull TextView txtCrCard2,
      @NonNull TextView txtFootnote) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.cardView1 = cardView1;
    this.cardView2 = cardView2;
    this.imgCrcard1 = imgCrcard1;
    this.imgCrcard2 = imgCrcard2;
    this.titleCrCard1 = titleCrCard1;
    this.titleCrcard2 = titleCrcard2;
    this.txtCrCard1 = txtCrCard1;
    this.txtCrCard2 = txtCrCard2;
    this.txtFootnote = txtFootnote;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CrossroadsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root is detached and has no layout params taken from a
    // container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrossroadsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives root the parent's layout params. Adding it
    // by hand below keeps root, not parent, as the view that bind receives.
    View root = inflater.inflate(R.layout.activity_crossroads, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrossroadsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    // id is assigned before each search, so it always names the view that was not found. For
    // example, if the first six lookups succeed but crcard2 is absent, the block is left with id
    // set to R.id.crcard2 and the message names that entry.
    missingId: {
      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.cardView1;
      CardView cardView1 = ViewBindings.findChildViewById(rootView, id);
      if (cardView1 == null) {
        break missingId;
      }

      id = R.id.cardView2;
      CardView cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      // The lookup goes by the resource id crCardArrow1; the local name cardArrow1 differs from it
      // and has no effect at runtime.
      id = R.id.crCardArrow1;
      ImageView cardArrow1 = ViewBindings.findChildViewById(rootView, id);
      if (cardArrow1 == null) {
        break missingId;
      }

      id = R.id.crCardArrow2;
      ImageView cardArrow2 = ViewBindings.findChildViewById(rootView, id);
      if (cardArrow2 == null) {
        break missingId;
      }

      // Both inner layouts must exist for bind to succeed. The constructor receives them, but no
      // field keeps them.
      id = R.id.crcard1;
      ConstraintLayout crCard1 = ViewBindings.findChildViewById(rootView, id);
      if (crCard1 == null) {
        break missingId;
      }

      id = R.id.crcard2;
      ConstraintLayout crCard2 = ViewBindings.findChildViewById(rootView, id);
      if (crCard2 == null) {
        break missingId;
      }

      id = R.id.imgCrcard1;
      ImageView imgCrcard1 = ViewBindings.findChildViewById(rootView, id);
      if (imgCrcard1 == null) {
        break missingId;
      }

      id = R.id.imgCrcard2;
      ImageView imgCrcard2 = ViewBindings.findChildViewById(rootView, id);
      if (imgCrcard2 == null) {
        break missingId;
      }

      id = R.id.titleCrCard1;
      TextView titleCrCard1 = ViewBindings.findChildViewById(rootView, id);
      if (titleCrCard1 == null) {
        break missingId;
      }

      // The id and the field both use the spelling titleCrcard2, which differs in case from
      // titleCrCard1, so code reaching the second title must use that exact spelling.
      id = R.id.titleCrcard2;
      TextView titleCrcard2 = ViewBindings.findChildViewById(rootView, id);
      if (titleCrcard2 == null) {
        break missingId;
      }

      id = R.id.txtCrCard1;
      TextView txtCrCard1 = ViewBindings.findChildViewById(rootView, id);
      if (txtCrCard1 == null) {
        break missingId;
      }

      id = R.id.txtCrCard2;
      TextView txtCrCard2 = ViewBindings.findChildViewById(rootView, id);
      if (txtCrCard2 == null) {
        break missingId;
      }

      id = R.id.txtFootnote;
      TextView txtFootnote = ViewBindings.findChildViewById(rootView, id);
      if (txtFootnote == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ScrollView.
      return new CrossroadsBinding((ScrollView) rootView, btnLogin, cardView1, cardView2,
          cardArrow1, cardArrow2, crCard1, crCard2, imgCrcard1, imgCrcard2, titleCrCard1,
          titleCrcard2, txtCrCard1, txtCrCard2, txtFootnote);
    }
    // getResourceName resolves the last attempted id into its readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
