/*
 * Shows a waiting screen while hardware is searched for. It inflates a layout that
 * WiFiPairSuccessActivityWB also uses, hides that layout's continue button, spins a wait image,
 * and fills the title and message with the texts passed to the two-argument constructor. It then
 * calls the inherited startLoading.
 */
package com.telleria.circlehome.hw.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.bottomsheet.TaskFragment;

import com.telleria.circlehome.ui.UiHelper;
import com.tornevan.circle.R;

public class FindHWLoaderFragment extends TaskFragment {
	private LinearLayout		rootLayout;
	private String titleText;
	private String messageText;

	public FindHWLoaderFragment() {
		rootLayout = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	
	    // The view is built fresh on each call, so rootLayout always refers to the latest inflated
	    // layout.
	    rootLayout = (LinearLayout)inflater.inflate(R.layout.activity_abshwob, container, false);

		rootLayout.findViewById(R.id.btnContinue).setVisibility(View.GONE);

		final ImageView mImgWait = (ImageView)rootLayout.findViewById(R.id.imgMain);
		mImgWait.setImageResource(R.drawable.image_hwsetup_findhwloader);
	    UiHelper.startSpinner(mImgWait, false, getContext());

		((TextView)rootLayout.findViewById(R.id.txtMsgTitle)).setText(titleText);
		((TextView)rootLayout.findViewById(R.id.txtMsg)).setText(messageText);

		// Called only after the image, spinner and texts are set up.
		startLoading();

		return rootLayout;
	}
	
	@SuppressLint("ValidFragment")
	public FindHWLoaderFragment(String titleText, String messageText) {
		this.titleText = titleText;
		this.messageText = messageText;
	}
}
