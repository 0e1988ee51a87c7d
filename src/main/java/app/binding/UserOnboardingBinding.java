/*
 * Inflates the onboarding screen layout and binds its views. The inflate methods build the view
 * tree, can add it to a parent, and pass it to bind. bind checks seven children by ID and exposes
 * the continue button, main image and two texts as fields. The root must be a RelativeLayout, and
 * it is cast only after every child is found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornevan.circle.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for activity_userob_abs1.xml
 *
 */
public final class UserOnboardingBinding implements ViewBinding {
	private final RelativeLayout rootView;

	public final Button btnContinue;

	public final ImageView imgMain;

	public final TextView txtContentMsg;

	public final TextView txtContentTitle;

	private UserOnboardingBinding(RelativeLayout rootView, Button btnContinue,
			Button btnContinueBottom, ImageView imgMain, View measurement,
			LinearLayout rootContainer, TextView txtContentMsg,
			TextView txtContentTitle) {
		this.rootView = rootView;
		this.btnContinue = btnContinue;
		this.imgMain = imgMain;
		this.txtContentMsg = txtContentMsg;
		this.txtContentTitle = txtContentTitle;
	}

	@Override
	public RelativeLayout getRoot() {
		return rootView;
	}

	/**
	 * Inflates with no parent, so the returned root is left detached from any view group.
	 */
	public static UserOnboardingBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static UserOnboardingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Passing false makes inflate return the layout's own root rather than the parent, which
		// bind needs, so attaching is done by hand below.
		View root = inflater.inflate(R.layout.activity_userob_abs1, parent, false);
		if (attachToParent) {
			// The root is added before bind runs, so an exception from bind leaves the view
			// already in the parent.
			parent.addView(root);
		}
		return bind(root);
	}

	/**
	 * Lookups run in declaration order from btnContinue to txtContentTitle; the first null stops
	 * the search, and its ID is reported.
	 */
	public static UserOnboardingBinding bind(View rootView) {
		int id;
		missingId: {
			id = R.id.btnContinue;
			Button btnContinue = ViewBindings.findChildViewById(rootView, id);
			if (btnContinue == null) {
				break missingId;
			}

			id = R.id.btnContinueBottom;
			Button btnContinueBottom = ViewBindings.findChildViewById(rootView, id);
			if (btnContinueBottom == null) {
				break missingId;
			}

			id = R.id.imgMain;
			ImageView imgMain = ViewBindings.findChildViewById(rootView, id);
			if (imgMain == null) {
				break missingId;
			}

			id = R.id.measurement;
			View measurement = ViewBindings.findChildViewById(rootView, id);
			if (measurement == null) {
				break missingId;
			}

			id = R.id.rootContainer;
			LinearLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
			if (rootContainer == null) {
				break missingId;
			}

			id = R.id.txtContentMsg;
			TextView txtContentMsg = ViewBindings.findChildViewById(rootView, id);
			if (txtContentMsg == null) {
				break missingId;
			}

			id = R.id.txtContentTitle;
			TextView txtContentTitle = ViewBindings.findChildViewById(rootView, id);
			if (txtContentTitle == null) {
				break missingId;
			}

			return new UserOnboardingBinding((RelativeLayout) rootView, btnContinue, btnContinueBottom,
					imgMain, measurement, rootContainer, txtContentMsg, txtContentTitle);
		}
		// For instance, a layout without the measurement view reaches this point with id set to
		// R.id.measurement and throws an error naming ":id/measurement".
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
