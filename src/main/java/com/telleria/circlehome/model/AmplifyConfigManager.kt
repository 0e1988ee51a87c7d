/*
 * Provides one shared host configuration that, on top of the base setup, reads per-environment
 * values from the config.json asset and sets up Amplify with the Cognito auth plugin. initConfig
 * must run first, because until then getClientId and getKochavaGuid return empty strings. The env
 * argument selects both the JSON keys and the Amplify config resource.
 */
package com.telleria.circlehome.model

import android.content.Context
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.AmplifyConfiguration
import com.amplifyframework.core.Resources
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import app.core.HostConfig
import org.json.JSONObject

class AmplifyConfigManager private constructor() : HostConfig() {

  private var kochavaGuid = ""
  private var clientId = ""
    
    /**
     * Appends "qa" to the list the base class returns, so callers see it as one more host name.
     */
    override fun getHostNames(): List<String> {
        val hosts = super.getHostNames()
        hosts.add("qa")
        return hosts
    }
    
    /**
     * WHY: Initializes Amplify and other vectors
     */
    override fun initConfig(env: String, ctx: Context) {
        super.initConfig(env, ctx)

        // The environment name is the key into both the "clientIds" and "kochava" objects, and
        // optString turns a missing key into an empty string rather than an error.
        readClientId(getClientIds(ctx) , env)
        loadKochavaGuid(env, ctx)
        configureAmplify(env, ctx)
    }

    private fun configureAmplify(env: String, ctx: Context) {
        try {
            // The raw resource name is built from env, so env "qa" loads amplifyconfiguration_qa;
            // both caught failures are only logged, so the app keeps running without Amplify.
            val resId = Resources.getRawResourceId(ctx, "amplifyconfiguration_$env")
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            Amplify.configure(
                AmplifyConfiguration.fromConfigFile(ctx, resId),
                ctx
            )
            AppLog.logDebug(
                TAG,
                "Initialized Amplify"
            )
        } catch (e: AmplifyException) {
            AppLog.logWarning(
                TAG,
                "Could not initialize Amplify: " + e.message
            )
        } catch (e: Resources.ResourceLoadingException) {
            AppLog.logWarning(
                TAG,
                "Could not load Amplify config file: " + e.message
            )
        }
    }

    companion object {
        private var instance: AmplifyConfigManager? = null

        @JvmStatic
        fun getInstance(): AmplifyConfigManager {
            // Created on the first call and reused after that; since the constructor is private,
            // this is the only way to get an instance.
            if (instance == null) instance = AmplifyConfigManager()
            return instance!!
        }

        private val TAG = AmplifyConfigManager::class.java.canonicalName
    }

    private fun getClientIds(ctx: Context) =
        CircleUtils.loadJsonFromAsset("config.json", ctx).optJSONObject("clientIds")

    private fun readClientId(cl: JSONObject, env: String) {
        clientId = cl.optString(env)
    }

    fun getClientId(): String = clientId

    private fun loadKochavaGuid(env: String, ctx: Context) {
        val o = CircleUtils.loadJsonFromAsset("config.json", ctx)
        kochavaGuid = o.optJSONObject("kochava").optString(env)
    }

    fun getKochavaGuid(): String? { return kochavaGuid }
}
