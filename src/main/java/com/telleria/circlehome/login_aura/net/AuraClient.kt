package com.telleria.circlehome.login_aura.net

import account.SubscriptionApi
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.control.AsyncCallback
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.logic.NetworkAuthFlow
import com.telleria.circlehome.login_aura.model.AuraTokens
import com.telleria.circlehome.login_aura.model.RefreshParams
import com.telleria.circlehome.login_aura.model.SignInParams
import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.MarketingPreferences
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.ui.ConfirmAddProfileActivity
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sign-in with a partner ("aura") account on the "aura" host. Its tokens are kept under
 * "auraToken"; the access token is the jwt that the admin grant takes.
 */
object AuraClient {
    private val TAG = AuraClient::class.java.canonicalName

    private interface AuraApi {
        @POST("/api/v1/signin")
        fun signIn(@Body params: SignInParams): Call<AuraTokens>

        @POST("/api/v1/refresh")
        fun refresh(@Body params: RefreshParams): Call<AuraTokens>
    }

    private fun createApi(context: Context): AuraApi {
        val hosts = AmplifyConfigManager.getInstance()
        val url = HttpUrl.Builder().scheme("https").host(hosts.getHostInContext("aura", context))
            .port(hosts.getPort("aura")).build()
        return RetrofitUtils.buildRetrofitForUrl(url, null).create(AuraApi::class.java)
    }

    /**
     * The server's error code ("InvalidCredentials", "ErrNotEntitled", ...), or "" when the reply
     * has none.
     */
    private fun errorCode(response: Response<AuraTokens>): String = try {
        CircleResponseParser2.parseErrorMessage(JSONObject(response.errorBody()?.string() ?: ""))
    } catch (e: Exception) {
        ""
    }

    /**
     * The listener gets the access token, or an error whose message is the server's error code.
     */
    @JvmStatic
    fun signIn(context: Context, email: String, password: String, listener: AsyncCallback<String>) {
        createApi(context).signIn(SignInParams(email, password)).enqueue(object : Callback<AuraTokens> {
            override fun onResponse(call: Call<AuraTokens>, response: Response<AuraTokens>) {
                val tokens = response.body()
                if (response.isSuccessful && tokens != null) {
                    AdminAuthInfo.saveAuraTokens(context, tokens)
                    listener.onSuccess(tokens.accessToken)
                } else {
                    listener.onError(Exception(errorCode(response)))
                }
            }

            override fun onFailure(call: Call<AuraTokens>, t: Throwable) {
                listener.onError(t)
            }
        })
    }

    /**
     * Trades the stored refresh token for new tokens and stores them; null when there is no
     * refresh token or the refresh fails.
     */
    suspend fun refreshTokens(context: Context): AuraTokens? {
        val refreshToken = AdminAuthInfo.getAuraTokens(context)?.refreshToken ?: return null
        return try {
            val response = withContext(Dispatchers.IO) {
                createApi(context).refresh(RefreshParams(refreshToken)).execute()
            }
            response.body()?.takeIf { response.isSuccessful }?.also { AdminAuthInfo.saveAuraTokens(context, it) }
        } catch (e: Exception) {
            AppLog.logWarning(TAG, "refreshTokens failed: $e")
            null
        }
    }

    /**
     * Drops the partner tokens; unless stayInActivity, the app restarts at the launcher.
     */
    fun signOut(context: Context, activity: AppCompatActivity?, stayInActivity: Boolean) {
        CircleMediaDatabase.get(context).deleteValue("auraToken")
        if (!stayInActivity) {
            AuthSessionHelper.restartToLauncher(context, activity)
        }
    }

    /**
     * Activates the signed-in partner account (a subscription of store "aura"), then runs the
     * admin sign-in and goes on to adding a profile, as ActivationHelper does for a code. With
     * showError, a refused activation is shown, as the login form shows a partner's error code.
     */
    @Suppress("UNCHECKED_CAST")
    fun startAddProfileFlow(
        context: Context,
        activity: LoadingBaseActivity,
        lazyActivation: Boolean,
        showError: Boolean,
        marketingOptOut: Boolean
    ) {
        MarketingPreferences.setMarketingEmailOptOut(context, marketingOptOut)
        val refusal = object : AsyncCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {}

            override fun onError(exception: Throwable?) {
                val text = if (exception?.message == "ErrNotEntitled") R.string.err_not_entitled else R.string.err_generic
                activity.runOnUiThread { Toast.makeText(context, text, Toast.LENGTH_LONG).show() }
            }
        }
        val resource = SubscriptionApi.createSubscribeRequest(
            context, mapOf("store" to "aura"), if (showError) refusal else null, lazyActivation, showError
        )
        val intent = Intent().putExtra(
            "com.telleria.circlehome.EXTRA_NEXTCLASS", ConfirmAddProfileActivity::class.java
        )
        NetworkAuthFlow(context, resource as NetworkBoundResource<ResponseBody?, JSONObject?>)
            .startFlow(activity, AuthSessionHelper.getAuthHeaders(context) as Map<String?, String?>, intent)
    }
}
