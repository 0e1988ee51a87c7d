package com.telleria.circlehome.ui.router;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.net.NGSOAPClient;
import com.telleria.circlehome.ui.BaseActivity;
import com.tornevan.circle.R;

/**
 * Base of the router screens. It holds the router credentials for the whole router flow, in
 * static fields, and sends the router login. The screen has a header (image, title, message), a
 * login form and a column of buttons; subclasses fill them in setupViews().
 */
public abstract class RouterBaseActivity extends BaseActivity {

	/**
	 * Set by the login screen before the login is sent, and cleared once Circle is enabled.
	 */
	public static String routerUsername;
	public static String routerPassword;

	protected View headerView;
	protected ImageView imageView;
	protected TextView titleView;
	protected TextView messageView;
	protected View loginForm;
	protected ImageView logoImage;
	protected TextView subtitleText;
	protected EditText usernameInput;
	protected EditText passwordInput;
	protected Button loginButton;
	protected Button cancelButton;
	protected Button primaryButton;
	protected Button actionButton;
	protected Button tertiaryButton;
	protected Button linkButton;

	/**
	 * Sets the texts and listeners of the screen's views.
	 */
	protected abstract void setupViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routerbase);
		headerView = findViewById(R.id.headerView);
		imageView = findViewById(R.id.imageView);
		titleView = findViewById(R.id.titleView);
		messageView = findViewById(R.id.messageView);
		loginForm = findViewById(R.id.loginForm);
		logoImage = findViewById(R.id.logoImage);
		subtitleText = findViewById(R.id.subtitleText);
		usernameInput = findViewById(R.id.usernameInput);
		passwordInput = findViewById(R.id.passwordInput);
		loginButton = findViewById(R.id.loginButton);
		cancelButton = findViewById(R.id.cancelButton);
		primaryButton = findViewById(R.id.primaryButton);
		actionButton = findViewById(R.id.actionButton);
		tertiaryButton = findViewById(R.id.tertiaryButton);
		linkButton = findViewById(R.id.linkButton);
		setupViews();
		// The login form is shown only on screens that wire its login button.
		if (!loginButton.hasOnClickListeners()) {
			loginForm.setVisibility(View.GONE);
		}
	}

	/**
	 * Authenticates to the router with routerUsername and routerPassword. The callback is called
	 * on a background thread.
	 */
	public static void sendLoginRequest(NGSOAPClient.ResponseCallback callback) {
		NGSOAPClient.SoapRequest request = NGSOAPClient.RequestFactory.build(
				NGSOAPClient.RequestType.AUTHORIZE, routerUsername, routerPassword);
		NGSOAPClient.sendRequestAsync(request, callback);
	}

	/**
	 * Logs in again with the credentials kept from the login screen.
	 */
	public static void login(NGSOAPClient.ResponseCallback callback) {
		sendLoginRequest(callback);
	}
}
