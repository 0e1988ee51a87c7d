/*
 * Wraps a NestedScrollView root and three of its descendants, an image and two text views, which
 * bind finds by id. bind returns a binding only when all three exist and the root is a
 * NestedScrollView; otherwise it throws, naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmptyStateBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView imgEmpty;

  @NonNull
  public final TextView txtEmptyHeader;

  @NonNull
  public final TextView txtEmptyMessage;

  private EmptyStateBinding(@NonNull NestedScrollView rootView, @NonNull ImageView imgEmpty,
      @NonNull TextView txtEmptyHeader, @NonNull TextView txtEmptyMessage) {
    this.rootView = rootView;
    this.imgEmpty = imgEmpty;
    this.txtEmptyHeader = txtEmptyHeader;
    this.txtEmptyMessage = txtEmptyMessage;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * This class has no inflate method, so callers supply a view inflated elsewhere. Lookups run
   * image, then header, then message, and that order decides which id a failure reports.
   */
  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    // On the first missing view, the block is left with that view's id.
    int id;
    missingId: {
      id = R.id.imgEmpty;
      ImageView imgEmpty = ViewBindings.findChildViewById(rootView, id);
      if (imgEmpty == null) {
        break missingId;
      }

      id = R.id.txtEmptyHeader;
      TextView txtEmptyHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyHeader == null) {
        break missingId;
      }

      id = R.id.txtEmptyMessage;
      TextView txtEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyMessage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is another type, even when every child was
      // found.
      return new EmptyStateBinding((NestedScrollView) rootView, imgEmpty, txtEmptyHeader,
          txtEmptyMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
