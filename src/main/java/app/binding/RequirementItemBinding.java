/*
 * Binds an already inflated item view whose LinearLayout root holds the ImageView imgCheck and the
 * TextView txtReq. This class has no inflate, so callers inflate the layout themselves and pass
 * its root to bind. bind finds both ids and throws a NullPointerException naming the first one
 * missing.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class RequirementItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imgCheck;

    @NonNull
    public final TextView txtReq;

    private RequirementItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCheck,
            @NonNull TextView txtReq) {
        this.rootView = rootView;
        this.imgCheck = imgCheck;
        this.txtReq = txtReq;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static RequirementItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.imgCheck;
            ImageView imgCheck = ViewBindings.findChildViewById(rootView, id);
            if (imgCheck == null) {
                break missingId;
            }

            id = R.id.txtReq;
            TextView txtReq = ViewBindings.findChildViewById(rootView, id);
            if (txtReq == null) {
                break missingId;
            }

            // The LinearLayout cast comes after both lookups, so a root of the wrong type fails
            // only once both children have been found.
            return new RequirementItemBinding((LinearLayout) rootView, imgCheck, txtReq);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
