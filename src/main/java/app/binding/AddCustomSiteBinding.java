/*
 * Inflates the fragment_addcustomsite layout and keeps typed references to its root
 * RelativeLayout, a Button, an EditText and a warning TextView. Every inflate call ends in bind,
 * so inflating and binding an already-inflated view apply the same lookups and fail the same way:
 * with a NullPointerException naming the first required id that is absent. All fields are final,
 * so a binding keeps pointing at the views found when it was built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AddCustomSiteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAddSite;

  @NonNull
  public final EditText customSiteEditText;

  @NonNull
  public final TextView customWarningText;

  private AddCustomSiteBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAddSite,
      @NonNull EditText customSiteEditText, @NonNull TextView customSiteHelpText,
      @NonNull TextView customWarningText) {
    this.rootView = rootView;
    this.btnAddSite = btnAddSite;
    this.customSiteEditText = customSiteEditText;
    this.customWarningText = customWarningText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddCustomSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view. Attaching by hand afterwards keeps root as the inflated view. With
    // attachToRoot true, the inflater would return parent itself and bind would search the wrong
    // view.
    View root = inflater.inflate(R.layout.fragment_addcustomsite, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddCustomSiteBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below.
    int id;
    // Each step stores its id before searching, so after a break id holds exactly the view that
    // was missing. For example, if btnAddSite is found and customSiteEditText is not, the message
    // names customSiteEditText.
    missingId: {
      id = R.id.btnAddSite;
      Button btnAddSite = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSite == null) {
        break missingId;
      }

      id = R.id.customSiteEditText;
      EditText customSiteEditText = ViewBindings.findChildViewById(rootView, id);
      if (customSiteEditText == null) {
        break missingId;
      }

      // The help text must be present for bind to succeed, even though the binding has no field
      // for it.
      id = R.id.customSiteHelpText;
      TextView customSiteHelpText = ViewBindings.findChildViewById(rootView, id);
      if (customSiteHelpText == null) {
        break missingId;
      }

      id = R.id.customWarningText;
      TextView customWarningText = ViewBindings.findChildViewById(rootView, id);
      if (customWarningText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a RelativeLayout.
      return new AddCustomSiteBinding((RelativeLayout) rootView, btnAddSite, customSiteEditText,
          customSiteHelpText, customWarningText);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
