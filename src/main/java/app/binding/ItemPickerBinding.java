package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of item_picker, the item picker bottom sheet, with a LinearLayout root: a title, the list
 * and one button.
 */
public final class ItemPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RecyclerView rvItemPicker;

  @NonNull
  public final TextView title;

  private ItemPickerBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull RecyclerView rvItemPicker, @NonNull TextView title) {
    this.rootView = rootView;
    this.button = button;
    this.rvItemPicker = rvItemPicker;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so inflate returns this layout's root, not the parent. A non-null parent
    // is required when attachToParent is true.
    View root = inflater.inflate(R.layout.item_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPickerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.rvItemPicker;
      RecyclerView rvItemPicker = ViewBindings.findChildViewById(rootView, id);
      if (rvItemPicker == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemPickerBinding((LinearLayout) rootView, button, rvItemPicker, title);
    }
    // id still holds the ID that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
