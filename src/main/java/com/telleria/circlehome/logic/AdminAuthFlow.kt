/*
 * Runs the admin sign-in as a chain of network resources on NetworkBoundResourceWrapper. The grant
 * call's result handler adds the host lookup, whose handler adds the query-all call, whose success
 * callback picks the next screen. The state that startFlow sets (activity, params, next class,
 * timezone and error flags) is read by these later steps, so startFlow has to run first. A failure
 * stops the chain by clearing cacheValid and either showing a connection error or routing through
 * handleAdminError. The activity is held weakly, so each step that navigates either checks it or
 * assumes it is still alive.
 */
package com.telleria.circlehome.logic

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.telleria.circlehome.Constants
import com.telleria.circlehome.login_aura.ui.ActivateAccountActivity
import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.net.AdminGrantApi
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.net.RegisterClient
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.net.utils.JsonNetworkResource
import com.telleria.circlehome.net.utils.NetworkBoundResourceWrapper
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.ConfirmAddProfileActivity
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.ob.admin.login.ActivationHelper
import com.telleria.circlehome.ui.ob.admin.login.LoginErrorActivity
import com.telleria.circlehome.ui.ob.admin.login.NativeLoginActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.core.util.Validation
import app.api.CircleApi
import app.api.HostApi
import app.control.LatestOnlyExecutor
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import java.lang.ref.WeakReference

/** Admin grant -> Host -> Query all -> Profile setup (or start home) */
open class AdminAuthFlow(private val context: Context) : NetworkBoundResourceWrapper<ResponseBody, JSONObject>() {
	companion object {
		private val TAG = AdminAuthFlow::class.java.canonicalName
	}

	/**
	 * Held weakly so the flow never keeps a finished activity alive; getActivity2 returns null
	 * once the activity is collected.
	 */
	private var activityRef: WeakReference<LoadingBaseActivity?>? = null
	private var params: Map<String?, String?>? = null
	/**
	 * The activity class to open after success, taken from the next intent's extra. When it is
	 * null, handleNewAdmin picks a screen from the profile and onboarding state.
	 */
	private var nextClass: Class<*>? = null
	private var nextIntent: Intent? = null
	/**
	 * Read only in handleNewAdmin's last branch, and set through setFinishWhenDone.
	 */
	private var finishWhenDone = false
	private var shouldUpdateTimezone = true
	private var showErrors = true

	fun startFlow(activity: LoadingBaseActivity?, params: Map<String?, String?>,
				  nextIntent: Intent?, shouldUpdateTimezone: Boolean = true, showErrors: Boolean = true) {
		activityRef = WeakReference<LoadingBaseActivity?>(activity)
		this.params = params
		this.shouldUpdateTimezone = shouldUpdateTimezone
		this.showErrors = showErrors
		// A null intent or a missing extra leaves nextClass null.
		nextClass = nextIntent?.getSerializableExtra("com.telleria.circlehome.EXTRA_NEXTCLASS") as Class<*>?
		startAuthFlow()
	}

	/**
	 * The login's entry point, called from a background coroutine: the flow's LiveData work is
	 * handed to the main thread, where LiveData allows it.
	 */
	fun startAdminFlow(activity: LoadingBaseActivity?, params: Map<String, String>, nextIntent: Intent?,
					   shouldUpdateTimezone: Boolean) {
		Handler(Looper.getMainLooper()).post {
			// On this path showErrors keeps its default of true.
			startFlow(activity, params as Map<String?, String?>, nextIntent, shouldUpdateTimezone)
		}
	}

	protected open fun startAuthFlow() {
		addResource(buildGrantAdminRequest())
		// Runs the queued resources one after another against the current activity. Only the grant
		// call is queued here; each later step adds its own.
		execute(NetworkBoundResourceWrapper.ExecutionType.SEQUENTIAL, getActivity2())
	}

	private fun buildGrantAdminRequest(): JsonNetworkResource {
		return object : JsonNetworkResource(true, true) {
			override fun createCall(): Call<ResponseBody> {
				return AdminGrantApi.buildGrantAdminCall(params as Map<String, String>?, getContext())
			}

			override suspend fun saveCallResult(response: JSONObject?) {
				if (response == null) {
					AppLog.logWarning(TAG, "grantAdmin: saveCallResult: resp null")
					UiHelper.showConnectError(getContext())
					cacheValid = false
					return
				}
				// With showErrors false, a failed response skips the error screen and falls
				// through to the token parse, which then decides whether the chain goes on.
				val success: Boolean = CircleResponseParser2.isSuccessField(response, "ok")
				AppLog.logDebug(TAG, "grantAdmin: saveCallResult: success=$success")
				if (!success && showErrors) {
					val error = CircleResponseParser2.parseAdminTokenError(response)
					handleAdminError(error, nextIntent)
					cacheValid = false
					return
				}
				val token = CircleResponseParser2.parseAdminTokenResponse(
					getContext(), response)
				// A missing or invalid token ends the chain with a connection error, even when the
				// "ok" field was true.
				if (!Validation.a(token)) {
					UiHelper.showConnectError(getContext())
					cacheValid = false
					AppLog.logWarning(TAG, "initAuthFlow no access token")
					return
				}
				// Only reached once a valid token has been parsed, so the host lookup can read it
				// from AdminAuthInfo.
				CircleUtils.notifyCacheUpdated(getContext())
				fetchHost()
			}
		}
	}

	private fun fetchHost() {
		AppLog.logDebug(TAG, "getHost")
		addResource(object : JsonNetworkResource() {
			override fun createCall(): Call<ResponseBody> {
				val db = CircleMediaDatabase.get(getContext())
				// Reads the circle id and admin token stored earlier, so the grant step must have
				// completed first.
				val circleId = db.getValue("vccCircleId")
				val token = AdminAuthInfo.getToken(getContext())
				val apiService = RegisterClient.getInstance(getContext())
				val registerService = apiService.createService() as HostApi
				return registerService.getHost(circleId, token)
			}

			override suspend fun saveCallResult(response: JSONObject?) {
				var host: String? = null
				if (response == null) {
					AppLog.logDebug(TAG, "getHost saveCallResult null response")
				} else {
					AppLog.logDebug(TAG, "getHost saveCallResult response=$response")
					host = CircleResponseParser2.parseVccHost(getContext(), response)
				}
				if (!Validation.a(host)) {
					AppLog.logWarning(TAG, "getHost saveCallResult no host")
					UiHelper.showConnectError(getContext())
					cacheValid = false
					return
				}
				// The host is written to the config manager and then read back. The read-back
				// value is what gets stored under the three database keys.
				AmplifyConfigManager.getInstance().putHost("vc", host)
				val db = CircleMediaDatabase.get(getContext())
				host = AmplifyConfigManager.getInstance().getHost("vc")
				db.storeValue("circleIpAddr", host)
				db.storeValue("remoteAddr", host)
				db.storeValue("vccHost", host)
				// Locale and timezone updates report to callbacks that only log, so their outcome
				// never stops the chain from moving on to query-all.
				updateLocale()
				AppLog.logDebug(TAG, "getHost: saveCallResult: Should update timezone $shouldUpdateTimezone")
				if (shouldUpdateTimezone) updateTimezone()
				queryAdminAccounts()
			}
		})
	}

	private fun updateLocale() {
		AppLog.logDebug(TAG, "updateLocale")
		CircleMediator.updateLocale(
			getContext(), LocaleUpdateCallback())
	}

	private fun updateTimezone() {
		AppLog.logDebug(TAG, "updateTimezone")
		CircleMediator.updateTimeZone(getContext(),
			Constants.TIMEZONE_FORMAT.OLSON,
			TimezoneUpdateCallback()
		)
	}

	/**
	 * Receives the timezone update result; both outcomes are only logged and never affect the
	 * flow.
	 */
	class TimezoneUpdateCallback : ResultCallback() {
		override fun onSuccess(result: String) {
			AppLog.logDebug(TAG, "updateTimeZone onSuccess $result")
		}

		override fun onFailure(error: String) {
			AppLog.logDebug(TAG, "updateTimeZone onFailure $error")
		}
	}

	class LocaleUpdateCallback : ResultCallback() {
		override fun onSuccess(result: String) {
			AppLog.logDebug(TAG, "updateLocale onSuccess $result")
		}

		override fun onFailure(error: String) {
			AppLog.logDebug(TAG, "updateLocale onFailure $error")
		}
	}

	private fun handleAdminError(error: String, nextIntent: Intent?) {
		var error = error
		AppLog.logDebug(TAG, "handleAdminError error=$error")
		// An empty or invalid error code becomes "ErrInternal", which falls through to the generic
		// error screen.
		if (!Validation.a(error)) error = getDefaultError()
		// The given intent, or a blank one when it is null, is the base for the error screen.
		var intent: Intent = (if (nextIntent != null) nextIntent else Intent() as Intent?)!!
		val activity = getActivity2()
		// The loading animation is hidden before any branch navigates; the handler returns false
		// for each message.
		activity?.hideLoadingAnimation { ignoreMessage(it) }
		// Two codes are handled in place: ErrAccountNotFound here, and ErrNotEntitled, which is
		// passed to the activity and assumes it is a NativeLoginActivity.
		if ("ErrAccountNotFound" == error) {
			AppLog.logDebug(TAG, "handleAdminError Account not found")
			// If Aura tokens are stored, the user is sent to activate the account, but only while
			// the activity is alive. Otherwise activation runs with the stored code when the
			// recharge feature is on, and the membership screen opens when it is off.
			if (AdminAuthInfo.hasAuraTokens(getContext())) {
				if (activity != null) {
					intent = Intent(getContext(), ActivateAccountActivity::class.java)
					activity.startActivity(intent)
				}
			} else {
				if (ActivationHelper.isRechargeFeatureEnabled()) {
					val activationCode = ActivationHelper.getActivationCode(getContext())
					ActivationHelper.activate(
						getContext(),
						getActivity2()!!, activationCode,
						true, null, false, false
					)
				} else {
					launchLogin(getContext())
				}
			}
			return
		} else if ("ErrNotEntitled" == error) {
			(activity as NativeLoginActivity).handleAuraError("ErrNotEntitled")
			return
		}
		// Every other code, including the "ErrInternal" default, opens LoginErrorActivity with the
		// code as an extra; the activity must still be alive.
		intent.setClass(getContext(), LoginErrorActivity::class.java)
		intent.putExtra("com.telleria.circlehome.EXTRA_LOGIN_ERROR", error)
		// Clear-top and single-top reuse an existing LoginErrorActivity in the task instead of
		// stacking another.
		intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
				or Intent.FLAG_ACTIVITY_NEW_TASK
				or Intent.FLAG_ACTIVITY_SINGLE_TOP)
		getActivity2()!!.startActivity(intent)
	}

	private fun queryAdminAccounts() {
		AppLog.logDebug(TAG, "queryAll")
		addResource(object : JsonNetworkResource() {
			override fun createCall(): Call<ResponseBody> {
				val adminService = VccClient(
					getContext()
				).createCommand(
					null,
					LatestOnlyExecutor()
				) as CircleApi
				// queryAll runs through a LatestOnlyExecutor created for this call.
				return adminService.queryAll()
			}

			override suspend fun saveCallResult(response: JSONObject?) {
				if (response != null) {
					// The mediator processes the account data and reports through
					// AdminSuccessCallback, which moves on to handleNewAdmin on success. A null
					// response only shows a connection error.
					CircleMediator.handleQueryAllResponse(getContext(),
						AdminSuccessCallback(this@AdminAuthFlow), response,
						statusCode, true)
				} else {
					UiHelper.showConnectError(getContext())
				}
			}
		})
	}

	private fun handleNewAdmin() {
		AppLog.logDebug(TAG, "handleNewAdmin")
		// Having multiple profiles counts as setup done; with a single profile the user is sent to
		// profile setup.
		val setupComplete: Boolean = CircleUtils.hasMultipleProfiles()
		val obComplete: Boolean = CircleUtils.isOnboardingComplete(getContext())
		AppLog.logDebug(TAG, "handleNewAdmin setupComplete=$setupComplete, obComplete=$obComplete")
		// An explicit next class wins over every other branch and is started from the stored
		// context. NEW_TASK is what allows an activity to be started from a non-activity context.
		if (nextClass != null) {
			val intent = Intent()
			intent.setClass(getContext()!!, nextClass!!)
			intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
					or Intent.FLAG_ACTIVITY_NEW_TASK
					or Intent.FLAG_ACTIVITY_SINGLE_TOP)
			intent.action = "com.telleria.circlehome.ACTION_AUTH_FLOW_SUCCESS"
			getContext()!!.startActivity(intent)
			// Cleared so that a later success on the same flow object does not redirect again.
			nextClass = null
			nextIntent = null
		} else {
			AppLog.logDebug(TAG, "handleNewAdmin getActivity()? " + getActivity2())
			// With the activity gone nothing is shown, and the flow ends silently.
			if (getActivity2() == null) {
				AppLog.logDebug(TAG, "handleNewAdmin getActivity() null")
			} else if (!setupComplete) {
				AppLog.logDebug(TAG, "handleNewAdmin startProfileSetup")
				startProfileSetup()
			} else if (!obComplete) {
				AppLog.logDebug(TAG, "handleNewAdmin startActivity")
				val old = getActivity2()!!.intent
				// The home screen is started with the current activity's intent, or a blank one,
				// and then that activity is finished.
				val intent = (if (old == null) Intent() else old as Intent?)!!
				UiHelper.startHomeActivity(getActivity2(), intent)
				getActivity2()!!.finish()
			} else {
				AppLog.logDebug(TAG, "handleNewAdmin stay in activity")
				// Once setup and onboarding are both done, the current screen stays and listeners
				// are told through the success broadcast.
				FeatureHelper.sendBroadcast(
					context,
					"com.telleria.circlehome.ACTION_AUTH_FLOW_SUCCESS")
				if (finishWhenDone == true) {
					getActivity2()!!.finish()
				}
			}
		}
	}

	/**
	 * Has an effect only if it is called before the flow reaches handleNewAdmin.
	 */
	open fun setFinishWhenDone(finishWhenDone: Boolean) {
		this.finishWhenDone = finishWhenDone
	}

	class AdminSuccessCallback(private val authFlow: AdminAuthFlow) : ResultCallback() {
		/**
		 * Runs once query-all is handled, in this order: push registration, Intercom registration
		 * (only with a live activity), session clear, then the screen choice.
		 */
		override fun onSuccess(result: String) {
			// Signed in: push registration, as the kid app's dashboard does before Intercom.
			CircleHomeApplication.registerForPushNotifications(authFlow.getContext())
			val activity = authFlow.getActivity2()
			if (activity != null) {
				AppIntegrations.registerIntercomUser(authFlow.getContext(), activity.getApplication())
			}
			AppIntegrations.clearSession(authFlow.getContext())
			authFlow.handleNewAdmin()
		}

		/**
		 * On failure the user stays on the current screen, with no navigation.
		 */
		override fun onFailure(error: String) {
			// Nothing to do here
		}
	}

	protected fun getContext(): Context {
		return context
	}

	/**
	 * Can return null at any time once the activity is collected; callers using !! assume it is
	 * still alive.
	 */
	protected fun getActivity2(): LoadingBaseActivity? {
		return activityRef?.get()
	}

	private fun getDefaultError(): String {
		return "ErrInternal"
	}

	private fun startProfileSetup() {
		AppLog.logDebug(TAG, "startProfileSetup")
		val intent = Intent()
		// Only called from the branch that has just checked that the activity is non-null.
		intent.setClass(getActivity2()!!, ConfirmAddProfileActivity::class.java)
		getActivity2()!!.startActivity(intent)
		getActivity2()!!.finish()
	}

	private fun launchLogin(context: Context) {
		// Used when the account is missing and no recharge activation applies.
		SubscriptionManager.startMembership(context)
	}

	private fun ignoreMessage(msg: Message?): Boolean {
		return false
	}
}
