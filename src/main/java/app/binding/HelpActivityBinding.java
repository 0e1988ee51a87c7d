/*
 * Binds the activity_help layout, a ScrollView root with a header, body text and a video button.
 * inflate creates it unattached, adds it to the parent when asked, and hands the root to bind.
 * bind finds btnViewVideo, txtBody and txtHeader in that order; the first one missing stops the
 * search with a NullPointerException, and the rest are not searched.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class HelpActivityBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnViewVideo;

    @NonNull
    public final TextView txtBody;

    @NonNull
    public final TextView txtHeader;

    private HelpActivityBinding(@NonNull ScrollView rootView, @NonNull Button btnViewVideo,
            @NonNull TextView txtBody, @NonNull TextView txtHeader) {
        this.rootView = rootView;
        this.btnViewVideo = btnViewVideo;
        this.txtBody = txtBody;
        this.txtHeader = txtHeader;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has nothing to build layout parameters from, so the root's
     * layout attributes are dropped.
     */
    public static HelpActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HelpActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_help, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view whose descendants carry the three ids, but the final cast needs rootView
     * itself to be a ScrollView.
     */
    public static HelpActivityBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btnViewVideo;
            Button btnViewVideo = ViewBindings.findChildViewById(rootView, id);
            if (btnViewVideo == null) {
                break missingId;
            }

            id = R.id.txtBody;
            TextView txtBody = ViewBindings.findChildViewById(rootView, id);
            if (txtBody == null) {
                break missingId;
            }

            id = R.id.txtHeader;
            TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtHeader == null) {
                break missingId;
            }

            // All three checks have passed, so rootView is cast only at this point.
            return new HelpActivityBinding((ScrollView) rootView, btnViewVideo, txtBody, txtHeader);
        }
        // The resource name has the form package:type/entry. For example, a missing header gives
        // "Missing required view with ID: com.tornevan.circle:id/txtHeader".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
