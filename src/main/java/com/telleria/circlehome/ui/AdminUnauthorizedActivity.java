/*
 * Base screen for a refused sign-in. During super.onCreate, ToolbarActivity builds the toolbar and
 * inflates activity_adminob_abs1; this class's onCreate then sets a fixed icon and placeholder
 * title, hides the message and labels the continue button. onResume chooses the error text that
 * subclasses display. The text comes from the intent extra when Validation.isValid accepts it,
 * otherwise from the subclass's getLoginError. onNewIntent stores each new intent so that a reused
 * instance shows the latest error.
 */
package com.telleria.circlehome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

public abstract class AdminUnauthorizedActivity extends UnlimitedToolbarActivity {
	private static final String TAG = "com.telleria.circlehome.ui.q";

	protected Button continueButton;
	protected TextView messageView;
	protected ImageView iconView;
	protected TextView titleView2;
	protected boolean backDisabled;

	private void onBackClicked(View v) {
		onBackPressed();
	}

    @Override
    protected void initViews() {
        AppLog.logDebug(TAG, "initViews");
        // Called from ToolbarActivity.initToolbarViews inside super.onCreate, before the content
        // layout exists, so only toolbar views are touched here.
        applyToolbarConfig(new ToolbarConfig().setBackIconColor(R.color.toolbar_icon)
        );

        // set listeners
        backButton.setOnClickListener(v -> onBackClicked(v));


    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups work only after super.onCreate, which has added the content layout to the
		// toolbar container.
		iconView = findViewById(R.id.imgAdminObMain);
		titleView2 = findViewById(R.id.txtAdminObTitle);
		messageView = findViewById(R.id.txtAdminObMsg);
		continueButton = findViewById(R.id.btnAdminObContinue);

		messageView.setVisibility(View.GONE);

		iconView.setImageResource(R.drawable.ic_ob_admin_unauthorized);
		titleView2.setText(R.string.unknown);

		// disable back button option for login error flows
		backDisabled = getIntent().getBooleanExtra("com.telleria.circlehome.EXTRA_BACKDISABLED", false);
		// The extra defaults to false, so the back arrow stays visible unless the caller sets it
		// to true.
		backButton.setVisibility(backDisabled ? View.GONE : View.VISIBLE);

		continueButton.setText(R.string.returntosignin);
		UiHelper.clearButtonDecor(continueButton);
	}

	protected boolean isNavigationEnabled() {
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume follows and reads getIntent, so the new intent's extras take effect there.
		setIntent(intent);
	}

    @Override
	protected int getLayoutResId() {
		return R.layout.activity_adminob_abs1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//remove flag used in login to simulate an unauthorized error
		CircleMediaDatabase.get(getApplicationContext()).deleteValue("fakeLoginError");
		//get error to show in activity body
		String extraLoginError = getIntent().getStringExtra("com.telleria.circlehome.EXTRA_LOGIN_ERROR");
		AppLog.logDebug(TAG, "onResume error="+ extraLoginError);
		showLoginError(!Validation.isValid(extraLoginError) ? getLoginError() : extraLoginError);
	}

	protected void setIconAndTitle(int icon, int title) {
		iconView.setImageResource(icon);
		titleView2.setText(title);
	}

	protected abstract void showLoginError(String loginError);
	protected abstract String getLoginError();
}
