package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tornevan.circle.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.Device;
import host.Family;
import host.Parent;
import host.StandInHost;

/**
 * A new name and a chosen photo reach the service; delete removes the profile there and
 * from the ring of the home screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditProfileTest {

    @Test
    public void renamePhotoAndDeleteReachTheService() throws IOException {
        StandInHost.start();
        Activity noDevices = Family.openChild(Family.homeWithKid(), "Kid");
        noDevices.findViewById(R.id.txtEdit).performClick();
        Activity edit = Device.follow(noDevices);
        Parent.type(edit, R.id.etProfileName, "Kiddo");

        edit.findViewById(R.id.txtEditPhoto).performClick();
        Activity options = Device.follow(edit);
        Family.tapText(options, "Choose existing photo");
        // The picker is another app: its choice is handed back as the system would.
        Intent picker = shadowOf(options).getNextStartedActivityForResult().intent;
        File chosen = new File(Device.application().getCacheDir(), "chosen.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(options).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Family.handBack(edit, options);
        Family.settle(2000);

        edit.findViewById(R.id.txtDone).performClick();
        assertTrue(Family.until(edit::isFinishing, 15_000));
        JSONObject kid = Family.profile("Kiddo");
        assertNotNull(kid);
        assertFalse(Family.vc("QUERY/users/user/photo", "user.pid=" + kid.optString("pid"))
                .optString("photo").isEmpty());

        noDevices.findViewById(R.id.txtEdit).performClick();
        Activity again = Device.follow(noDevices);
        again.findViewById(R.id.btnEditDelete).performClick();
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        Activity home = Family.next(again);
        assertEquals(HomeActivity.class, home.getClass());
        assertNull(Family.profile("Kiddo"));
        Family.settle(1000);
        assertNull("the ring still shows the deleted profile", Family.described(home, "Kiddo"));
    }
}
