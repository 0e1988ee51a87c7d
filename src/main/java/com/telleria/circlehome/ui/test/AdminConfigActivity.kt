/*
 * Fetches the admin configuration from the server, shows it as formatted JSON and lets the user
 * share that text. onCreate binds the views, creates one reusable snackbar and starts an
 * asynchronous queryAll request. The request's callback sends a successful body to the text view,
 * and sends an error body or a failure to the snackbar. Results pass through the companion's
 * helpers back to instance methods that post each UI change with runOnUiThread, so views are only
 * touched on the main thread.
 */
package com.telleria.circlehome.ui.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.CircleApi
import app.control.LatestOnlyExecutor
import com.telleria.circlehome.extensions.formatJson
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.utils.AppLog
import com.google.android.material.snackbar.Snackbar
import com.tornevan.circle.R
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminConfigActivity : AppCompatActivity() {
    private val TAG = AdminConfigActivity::class.java.canonicalName

    private lateinit var txtConfig: TextView
    private lateinit var snackBarError: Snackbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_config)
        txtConfig = findViewById(R.id.txtConfig)
        val btnShare: Button = findViewById(R.id.btnShare)

        // Created once with empty text; displaySnackBar sets the message before each show, so
        // every later error reuses this instance.
        snackBarError = Snackbar.make(txtConfig, "", Snackbar.LENGTH_SHORT)
        btnShare.setOnClickListener { onShareClicked(this, it) }

        // Called after both lateinit fields are assigned, because the callbacks write to them.
        fetchAdminConfig(this)
    }

    companion object {
        private fun showConfig(activity: AdminConfigActivity, config: String?) {
            activity.setConfigText(config)
        }

        private fun showError(activity: AdminConfigActivity, errMsg: String?) {
            activity.showSnackBar(errMsg)
        }

        private fun applyConfigText(activity: AdminConfigActivity, config: String) {
            activity.txtConfig.text = config.formatJson()
        }

        private fun displaySnackBar(activity: AdminConfigActivity, message: String) {
            activity.snackBarError.setText(message).show()
        }

        /**
         * Shares whatever the text view holds at click time, which is the layout's initial text
         * until a successful response has been applied.
         */
        private fun onShareClicked(activity: AdminConfigActivity, view: View) {
            val text: String = activity.txtConfig.text.toString()
            activity.shareConfig(text)
        }
    }

    /**
     * A null config is ignored and the current text stays in place.
     */
    private fun setConfigText(config: String?) {
        config?.let {
            runOnUiThread { applyConfigText(this, config) }
        }
    }

    /**
     * Null text shows nothing, so an unsuccessful response with no error body produces no
     * snackbar.
     */
    private fun showSnackBar(text: String?) {
        text?.let {
            runOnUiThread { displaySnackBar(this, text) }
        }
    }

    private fun shareConfig(config: String) {
        val sharingIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TITLE, "Admin VCD Config")
            putExtra(Intent.EXTRA_TEXT, config)
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(sharingIntent, null)
        startActivity(shareIntent)
    }

    private fun fetchAdminConfig(context: Context) {
        // The command is cast to CircleApi, and queryAll returns a raw ResponseBody, so the JSON
        // text is formatted only when it is displayed.
        val app = VccClient(context)
        (app.createCommand(null, LatestOnlyExecutor()) as CircleApi)
            .queryAll()
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppLog.logError(TAG, "onFailure ${t.message}")
                    showError(this@AdminConfigActivity, "An error occurred")
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // A response counts as successful only with a 2xx status; any other status
                    // shows the error body's text instead of the config.
                    val success = response.isSuccessful
                    AppLog.logError(TAG, "onResponse success?=$success")
                    if (!success) {
                        val s = response.errorBody()
                        showError(this@AdminConfigActivity, s?.string())
                        return
                    }
                    // A success with a null body shows nothing, because setConfigText ignores
                    // null.
                    val config = response.body()
                    showConfig(this@AdminConfigActivity, config?.string())
                }
            })
    }
}
