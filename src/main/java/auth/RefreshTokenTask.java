/*
 * Task that exchanges a refresh token for new session tokens through UserAuthClient and reports
 * whether the parsed reply passes Validation.isValid. The token and a weakly held context come
 * from the constructor, and doInBackground returns false early when either is missing.
 */
package auth;

import android.content.Context;

import app.database.CircleResponseParser;

import app.ui.bottomsheet.Task;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circlego.net.UserAuthClient;
import com.tornevan.core.util.Validation;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Refreshes the session tokens using the given refresh token.
 */
public class RefreshTokenTask extends Task<Boolean> {
    private static final String TAG = RefreshTokenTask.class.getCanonicalName();

    /**
     * Weak so a pending task does not keep its context alive.
     */
    private WeakReference<Context> contextRef;
    private String refreshToken ;

    public RefreshTokenTask(Context context, String refreshToken) {
        this.refreshToken = refreshToken;
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (refreshToken == null) {
            AppLog.logDebug(TAG, "refreshToken null");
            return false;
        }

        Context context = contextRef.get();
        if (context == null) {
            AppLog.logDebug(TAG, "context gone");
            return false;
        }
        Response<ResponseBody> response = UserAuthClient.refreshTokens(context, refreshToken);
        // A null response and a non-2xx HTTP status both count as failure.
        boolean success = response != null && response.isSuccessful();
        AppLog.logDebug(TAG, "refreshToken success=" + success);
        // On failure null is handed to Validation.isValid instead of parsing the body; its answer
        // is assigned to result as well as returned.
        return result = Validation.isValid(success ? CircleResponseParser.parseRefreshTokenResponseBody(context, response) : null);
    }
}
