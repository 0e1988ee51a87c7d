/*
 * Runs a list of preloaded network-bound resources before handing control to the parent admin auth
 * flow. startAuthFlow attaches a listener to the first resource only, registers every resource
 * with the flow and then executes them sequentially against the activity. The parent's
 * startAuthFlow runs only when that first resource reports success.
 */
package com.telleria.circlehome.logic

import android.content.Context
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.NetworkBoundResourceWrapper
import com.telleria.circlehome.utils.AppLog
import app.control.ResultCallback
import okhttp3.ResponseBody
import org.json.JSONObject

class NetworkAuthFlow(context: Context, vararg nbrs: NetworkBoundResource<ResponseBody?, JSONObject?>) :
    AdminAuthFlow(context) {
    private val resources2: List<NetworkBoundResource<ResponseBody?, JSONObject?>>

    init {
        resources2 = nbrs.toList()
    }

    override fun startAuthFlow() {
        AppLog.logDebug(TAG, "initAuthFlow")
        // With no resources passed in, the flow logs and stops without ever calling
        // super.startAuthFlow.
        val resource: NetworkBoundResource<ResponseBody?, JSONObject?>? = resources2.firstOrNull()
        if (resource == null) {
            AppLog.logDebug(TAG, "initAuthFlow() invalid preloaded NBRs")
            return
        }

        // The listener is attached before execute runs. A false result does nothing here, so the
        // parent flow never starts.
        resource.addListener(ResultCallback<Boolean> { isSuccess: Boolean ->
            if (isSuccess) {
                AppLog.logDebug(TAG, "initAuthFlow() success or ignore failure, starting auth flow")
                super.startAuthFlow()
            }
        })
        // Each resource, the first included, is added to the flow, and the unchecked cast drops
        // the nullable type arguments.
        for (r: NetworkBoundResource<*, *> in resources2) {
            @Suppress("UNCHECKED_CAST")
            addResource(r as NetworkBoundResource<ResponseBody, JSONObject>)
        }
        execute(NetworkBoundResourceWrapper.ExecutionType.SEQUENTIAL, getActivity2())
    }

    companion object NetworkAuthFlowCompanion {
        private val TAG: String = NetworkAuthFlow::class.java.canonicalName!!
    }
}
