package token;

import android.content.Context;

import com.tornevan.circlego.net.UserAuthClient;
import com.tornevan.core.util.Validation;

import app.control.AsyncCallback;
import app.database.CircleResponseParser;
import app.device.AuthPrefs;
import logging.Logger;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Moves the kid device onto fresh app tokens: the stored refresh token, or on a device that only
 * ever kept a gotoken that token, is traded at the auth host for a new gotoken and refresh token.
 */
public class AppTokenManager {
    private static final String TAG = AppTokenManager.class.getCanonicalName();
    private static AppTokenManager instance;

    public static synchronized AppTokenManager getInstance() {
        if (instance == null) {
            instance = new AppTokenManager();
        }
        return instance;
    }

    /**
     * The listener gets the new access token, or the error; with no stored token the request is
     * not sent.
     */
    public void upgradeAppToken(final Context context, final AsyncCallback<String> listener) {
        String credential = AuthPrefs.getRefreshTokenOrGoToken(context, true);
        if (!Validation.isNotEmpty(credential)) {
            listener.onError(new Exception("upgradeAppToken no token stored"));
            return;
        }
        UserAuthClient.refreshTokensCall(context, credential).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String accessToken = CircleResponseParser.parseRefreshTokenResponseBody(context, response);
                Logger.logDebug(TAG, "upgradeAppToken code=" + response.code());
                if (Validation.isValid(accessToken)) {
                    listener.onSuccess(accessToken);
                } else {
                    listener.onError(new Exception("upgradeAppToken no access token, code " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError(t);
            }
        });
    }
}
