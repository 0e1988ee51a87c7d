package host;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start command (see README): runs the app in Robolectric as a device would and prints the
 * screen it lands on. Not a test: surefire runs it only when asked with -Dtest=StartApp.
 *
 * -Dstart=  (empty)            the launcher activity, by its launcher intent
 * -Dstart=  a.b.SomeActivity   that activity, as `am start -n` would
 * -Dstart=  an.ACTION_NAME     that feature action, broadcast inside the app
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void run() {
        StandInHost.start();
        String start = System.getProperty("start", "").trim();
        Activity shown;
        if (start.isEmpty()) {
            shown = Device.launch();
        } else if (isClass(start)) {
            shown = Device.start(new Intent().setClassName(Device.application(), start)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            LocalBroadcastManager.getInstance(Device.application()).sendBroadcastSync(new Intent(start));
            shown = Device.follow(null);
        }
        System.out.println(shown == null ? "No screen was started." : Device.describe(shown));
    }

    private static boolean isClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
