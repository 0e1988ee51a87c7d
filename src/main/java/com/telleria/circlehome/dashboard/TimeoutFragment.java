/*
 * Shows a reload button; a tap removes this fragment with fade animations and then notifies the
 * host activity through OnReloadListener.
 */
package com.telleria.circlehome.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tornevan.circle.R;

import logging.Logger;

public class TimeoutFragment extends Fragment {

	public static interface OnReloadListener {
		void onReloadClicked();
	}

	private final static String TAG = TimeoutFragment.class.getCanonicalName();

	private OnReloadListener listener;

	private void removeFromActivity() {
		FragmentActivity activity = getActivity();
		// Once the fragment is detached there is no activity, so nothing is removed.
		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			try {
				// commitAllowingStateLoss lets the removal go through after the activity state is
				// saved, and any IllegalStateException is logged instead of thrown.
				fm.beginTransaction().setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout, R.anim.frag_fadein, R.anim.frag_fadeout).remove(this).commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				Logger.error(TAG, "removeFragmentFromActivity IllegalStateException", e);
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnReloadListener, or this cast throws
		// ClassCastException on attach.
		listener = (OnReloadListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.frag_dashboardtimeout, container, false);
		Button btnReload = (Button) root.findViewById(R.id.btnReload);
		btnReload.setOnClickListener((view) -> {
			Logger.debug(TAG, "onClick btnReload " + listener);
			// The commit only schedules the removal, so the listener runs while this fragment may
			// still be shown.
			removeFromActivity();
			listener.onReloadClicked();
		});
		return root;
	}
}
