package app.tasks

import android.content.Context
import app.control.QueueTaskRunner
import app.control.ResultCallback
import com.telleria.circlehome.logic.ResultCallback as MediatorCallback
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.utils.AppLog

/**
 * Authorizes a device on the account (VC AUTHORIZE/godevice) as a one-task run. deviceSource is
 * sent as the app id and deviceId as the device id. Listeners added with addWrapperListener or
 * setAuthorizeCallback get true only when the server accepted the authorization and the device
 * list (with the new device) was loaded into the cache.
 */
class AddDeviceFlow(context: Context, deviceId: String, deviceSource: String) : QueueTaskRunner() {

    init {
        addTask(AuthorizeDeviceTask(context.applicationContext, deviceId, deviceSource))
    }

    fun setAuthorizeCallback(callback: (Boolean) -> Unit) {
        addWrapperListener(ResultCallback { success: Boolean? -> callback(success == true) })
    }

    /**
     * Runs the authorization without a hosting activity.
     */
    fun startRegistration() {
        execute()
    }

    /**
     * Cancels itself when the server refuses, which makes the runner report failure.
     */
    private class AuthorizeDeviceTask(
        context: Context,
        private val deviceId: String,
        private val deviceSource: String
    ) : WeakContextTask(context) {

        override fun doInBackground(vararg voids: Void?): Boolean {
            val context = getContext()
            if (context == null) {
                cancel(false)
                return false
            }
            CircleMediator.authorizeVCCGoDevice(context, object : MediatorCallback() {
                override fun onSuccess(message: String) {
                    // The device list is refreshed so callers find the new device in the cache.
                    CircleMediator.loadDevices(context, object : MediatorCallback() {
                        override fun onSuccess(message: String) {
                            markSuccess()
                        }

                        override fun onFailure(error: String) {
                            AppLog.logWarning(TAG, "loadDevices failed: $error")
                            markFailure()
                        }
                    })
                }

                override fun onFailure(error: String) {
                    AppLog.logWarning(TAG, "authorizeVCCGoDevice failed: $error")
                    markFailure()
                }
            }, deviceSource, deviceId)
            // block until one of the callbacks reports back
            awaitResult()
            if (!success) {
                cancel(false)
            }
            return success
        }
    }

    companion object {
        private val TAG = AddDeviceFlow::class.java.canonicalName
    }
}
