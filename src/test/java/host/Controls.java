package host;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.ui.HomeActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.StandIn;

/**
 * Drives a parent to a child profile's paid controls (bed time, time limits, focus time, rewards)
 * and reads the service's v2 lists back over HTTPS with the app's own token. Holds no app logic.
 */
public final class Controls {
    private Controls() {
    }

    /**
     * A new parent with a child "Kid" (level Kid) made through the app, paid by the test-only call;
     * the app started again so it reads the paid status; the child's profile screen.
     */
    public static Activity paidKidProfile() {
        Family.homeWithKid();
        StandIn.markPaidForTest(Family.email());
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);
        Activity noDevices = Family.openChild(home, "Kid");
        noDevices.findViewById(R.id.btnSetUpProfile).performClick();
        return Family.next(noDevices);
    }

    /**
     * Turns a number picker's wheel to this value as a finger would: the wheel shows it and the
     * picker tells its listener (the wheel's scroll animation does not run under the host).
     */
    public static void pick(Activity screen, int id, int value) {
        Family.until(() -> screen.findViewById(id) != null && screen.findViewById(id).isShown(), 5_000);
        NumberPicker picker = screen.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = Shadows.shadowOf(picker).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(picker, old, value);
        }
        Family.settle(300);
    }

    /** From a profile's focus time list, "+": the new focus time's screen, with this name typed. */
    public static Activity newFocusTime(Activity summary, String name) {
        summary.findViewById(R.id.imgAction).performClick();
        Activity details = Family.next(summary);
        Family.settle(1000);
        Parent.type(details, R.id.etFocusTimeName, name);
        return details;
    }

    /**
     * Sets a new focus time's hours to 16 to 17 and saves it; the first save explains what a focus
     * time does, and OK saves.
     */
    public static void saveFocusTime(Activity details) {
        ((TimePicker) details.findViewById(R.id.tpStartTime)).setHour(16);
        ((TimePicker) details.findViewById(R.id.tpEndTime)).setHour(17);
        details.findViewById(R.id.txtDone).performClick();
        Family.settle(500);
        Family.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The service's answer to a v2 GET (e.g. "profiles/bedtimes"), as the app reads it. */
    public static JSONArray v2(String path) {
        try {
            String token = AdminAuthInfo.getToken(Device.application());
            URL url = new URL("https://127.0.0.1:18082/api/v2/" + path + "?token=" + URLEncoder.encode(token, "UTF-8"));
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            try (InputStream body = http.getInputStream()) {
                return new JSONArray(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
