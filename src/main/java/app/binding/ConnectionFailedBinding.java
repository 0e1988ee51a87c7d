/*
 * Binds the connection-failed screen. `inflate` builds it from
 * `R.layout.activity_connectionfailed`, and `bind` requires the retry and sign-out buttons plus
 * the state and title texts, exposing all four with the root. There are no nested bindings, so
 * every binding failure names one of these four IDs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

@SuppressWarnings("all")
public final class ConnectionFailedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final Button btnSignOut;

  @NonNull
  public final TextView txtConnectionState;

  @NonNull
  public final TextView txtConnectionTitle;

  private ConnectionFailedBinding(@NonNull ConstraintLayout root, @NonNull Button btnRetry,
      @NonNull Button btnSignOut, @NonNull TextView txtConnectionState,
      @NonNull TextView txtConnectionTitle) {
    this.root = root;
    this.btnRetry = btnRetry;
    this.btnSignOut = btnSignOut;
    this.txtConnectionState = txtConnectionState;
    this.txtConnectionTitle = txtConnectionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConnectionFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the layout root gets no layout params from a
    // parent view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so `bind` receives the layout root. When `attachToParent` is
    // true, the view is added below and the parent must not be null.
    View root = inflater.inflate(R.layout.activity_connectionfailed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionFailedBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view so the error below names it.
    int id;
    missingId: {
      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnSignOut;
      Button btnSignOut = ViewBindings.findChildViewById(rootView, id);
      if (btnSignOut == null) {
        break missingId;
      }

      id = R.id.txtConnectionState;
      TextView txtConnectionState = ViewBindings.findChildViewById(rootView, id);
      if (txtConnectionState == null) {
        break missingId;
      }

      id = R.id.txtConnectionTitle;
      TextView txtConnectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtConnectionTitle == null) {
        break missingId;
      }

      // Casts the root to `ConstraintLayout` after all four lookups succeed; a different root type
      // throws `ClassCastException`.
      return new ConnectionFailedBinding((ConstraintLayout) rootView, btnRetry, btnSignOut,
          txtConnectionState, txtConnectionTitle);
    }
    // Only the first missing view is named. If `btnRetry` and `btnSignOut` are both absent, the
    // message names `btnRetry`, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
