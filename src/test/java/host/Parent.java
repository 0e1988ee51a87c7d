package host;

import android.app.Activity;
import android.widget.EditText;

import com.tornevan.circle.R;

/**
 * Drives a new parent through the app's own screens: the launcher, the tour's "Get started", the
 * parent card, the sign-up form. Holds no app logic.
 */
public final class Parent {
    private Parent() {
    }

    /** Signs a new parent up and returns the screen the app lands on after sign-in. */
    public static Activity signUp(String email, String password) {
        Activity form = openForm(R.id.crcard1);
        type(form, R.id.etEmail, email);
        type(form, R.id.etPassword, password);
        form.findViewById(R.id.btnSignUp).performClick();
        return Device.await(form);
    }

    /** Opens the login form from the tour and the Crossroads screen. */
    public static Activity openLogin() {
        return openForm(R.id.btnLogin);
    }

    /** Types into the login form and taps "Log in"; returns the screen it lands on. */
    public static Activity logIn(Activity form, String email, String password) {
        type(form, R.id.etEmail, email);
        type(form, R.id.etPassword, password);
        form.findViewById(R.id.btnLogin).performClick();
        return Device.await(form);
    }

    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static Activity openForm(int choice) {
        Activity splash = Device.launch();
        splash.findViewById(R.id.btnContinue).performClick();
        Activity crossroads = Device.follow(splash);
        crossroads.findViewById(choice).performClick();
        return Device.follow(crossroads);
    }
}
