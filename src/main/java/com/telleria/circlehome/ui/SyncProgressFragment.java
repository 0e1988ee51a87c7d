/*
 * Shows a full-screen sync spinner while the inherited loading task runs. It inflates the sync
 * layout into the inherited view fields, hides the loading background, starts the spinner
 * animation and then calls startLoading.
 */
package com.telleria.circlehome.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tornevan.circle.R;

import app.ui.bottomsheet.TaskFragment;

public class SyncProgressFragment extends TaskFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These inherited fields must be assigned before startLoading, which runs after them.
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.activity_syncui, container, false);
        loadingImage = rootLayout.findViewById(R.id.imgUISyncLoading);
        loadingBackground = rootLayout.findViewById(R.id.bgUISyncLoading);
        loadingImage.setImageResource(R.drawable.spinner_launch);
        // Only the spinner image stays visible; its background is hidden.
        loadingBackground.setVisibility(View.GONE);
        UiHelper.startSpinner(loadingImage, false, getContext());
        startLoading();
        return rootLayout;
    }
}
