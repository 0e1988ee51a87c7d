package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of activity_abshwob with a LinearLayout root: the main image, title, message and action
 * button. Fields are named for their role; the IDs are the layout's (btnContinue, imgMain,
 * txtMsgTitle, txtMsg). The other views of the layout are not bound.
 */
public final class AbshwobBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  private AbshwobBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton,
      @NonNull ImageView mainImage, @NonNull TextView titleText, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.mainImage = mainImage;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AbshwobBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AbshwobBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so inflate returns this layout's root, not the parent. A non-null parent
    // is required when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_abshwob, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AbshwobBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnContinue;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.imgMain;
      ImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.txtMsgTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.txtMsg;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new AbshwobBinding((LinearLayout) rootView, actionButton, mainImage, titleText,
          messageText);
    }
    // id still holds the ID that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
