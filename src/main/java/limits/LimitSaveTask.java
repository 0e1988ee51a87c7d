package limits;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.ui.bottomsheet.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the profile's time limits, with the weekday and weekend days the caller has already set
 * on it, to the server. When that fails, the weekend string and the time limits the screen
 * started with are put back on the profile. The result is true when the limits were saved.
 */
public class LimitSaveTask extends Task<Boolean> {
    private static final String TAG = LimitSaveTask.class.getCanonicalName();

    private final Context context;
    private final CircleProfile profile;
    private final String originalWeekendString;
    private final List<TimeLimitInfo> originalTimeLimits;

    public LimitSaveTask(Context context, CircleProfile profile, String originalWeekendString,
                         List<TimeLimitInfo> originalTimeLimits) {
        this.context = context.getApplicationContext();
        this.profile = profile;
        this.originalWeekendString = originalWeekendString;
        this.originalTimeLimits = originalTimeLimits;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        profile.syncTimeLimits(context, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                markSuccess();
            }

            @Override
            public void onError(Throwable error) {
                AppLog.logWarning(TAG, "saving time limits failed: " + error);
                markFailure();
            }
        });
        // block until one of the callbacks reports back
        awaitResult();
        if (!success) {
            profile.setTimeLimitWeekendString(originalWeekendString);
            if (originalTimeLimits != null) {
                profile.setTimeLimitsList(new ArrayList<>(originalTimeLimits));
            }
        }
        return success;
    }
}
