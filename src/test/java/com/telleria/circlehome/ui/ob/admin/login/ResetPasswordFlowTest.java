package com.telleria.circlehome.ui.ob.admin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.telleria.circlehome.ui.ConfirmAddProfileActivity;
import com.tornevan.circle.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import host.AccountScreens;
import host.Device;
import host.Parent;
import host.StandInHost;

/** A parent resets the password with the code sent by mail, then logs in with the new one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResetPasswordFlowTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void parentResetsThePasswordWithTheMailedCodeThenLogsIn() {
        Activity home = AccountScreens.home("forgetful@example.com", "Before-pass1");
        AccountScreens.tapSetting(home, home.getString(R.string.signout));
        Device.await(home);

        Activity form = Parent.openLogin();
        form.findViewById(R.id.txtForgotPassword).performClick();
        Activity reset = Device.follow(form);
        assertEquals(ResetPasswordActivity.class, reset.getClass());

        // An unknown address is refused, and the form can be used again.
        Parent.type(reset, R.id.etEmail, "nobody@example.com");
        reset.findViewById(R.id.btnContinue).performClick();
        assertTrue(AccountScreens.waitFor(() -> Device.describe(reset).contains("No account found with this email.")));
        assertTrue(AccountScreens.waitFor(() -> reset.findViewById(R.id.btnContinue).isEnabled()));

        Parent.type(reset, R.id.etEmail, "forgetful@example.com");
        reset.findViewById(R.id.btnContinue).performClick();
        assertTrue(AccountScreens.waitFor(() -> reset.findViewById(R.id.etCode).isShown()));
        Parent.type(reset, R.id.etCode, mailedCode());
        Parent.type(reset, R.id.etPassword, "After-pass1");
        reset.findViewById(R.id.btnContinue).performClick();
        assertTrue(AccountScreens.waitFor(reset::isFinishing));

        Activity shown = Parent.logIn(form, "forgetful@example.com", "After-pass1");
        assertEquals(ConfirmAddProfileActivity.class, shown.getClass());
    }

    /** The reset code, which the sign-in stand-in writes to the log in place of a mail. */
    private static String mailedCode() {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = Pattern.compile("Password reset code for .*: (\\d{6})").matcher(item.msg);
            if (item.type == Log.INFO && m.find()) {
                code = m.group(1);
            }
        }
        assertNotNull("no reset code was sent", code);
        return code;
    }
}
