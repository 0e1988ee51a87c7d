/*
 * Shows the software licenses layout, paints the status bar and toolbar in the surface_dark color,
 * and leaves the screen when the title or the up icon is tapped.
 */
package com.telleria.circlehome.dashboard;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tornevan.circle.R;

import logging.Logger;
import app.ui.bottomsheet.ViewUtils;

public class InfoActivity extends AppCompatActivity {
    private static final String TAG = InfoActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        setContentView(R.layout.activity_swlicenses);

        View upIcon = findViewById(R.id.imgSWLicensesUpIcon);
        View title = findViewById(R.id.txtSWLicensesTitle);
        // Both the title and the up icon route to onBackPressed, so either tap acts like the
        // system back button.
        title.setOnClickListener((v)->onTitleClicked(v));
        upIcon.setOnClickListener((v)->onUpIconClicked(v));
        // One resolved color feeds both the status bar and the toolbar, so the two always match.
        final int bgColor = getResources().getColor(R.color.surface_dark);
        ViewUtils.setStatusBarColor(this, bgColor);
        Toolbar toolbar = findViewById(R.id.tbSWLicenses);
        toolbar.setBackgroundColor(bgColor);

    }

    /**
     * Goes back when the title is clicked.
     */
    private void onTitleClicked(View view) {
        onBackPressed();
    }

    /**
     * Goes back when the up icon is clicked.
     */
    private void onUpIconClicked(View view) {
        onBackPressed();
    }


}
