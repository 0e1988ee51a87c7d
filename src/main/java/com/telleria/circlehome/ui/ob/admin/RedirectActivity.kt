package com.telleria.circlehome.ui.ob.admin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class RedirectActivity : ToolbarActivity() {
    private val TAG = RedirectActivity::class.java.canonicalName

    lateinit var mImgLoading: ImageView

    override fun getLayoutResId(): Int {
        return R.layout.activity_redirect
    }

    override fun initViews() {
        // Setup toolbar
        applyToolbarConfig(ToolbarConfig())
        // Change back button icon color to theme's toolbar text color
        setBackIconColor(R.color.toolbar_icon)
        backButton.setOnClickListener { onBackClick(it) }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get our extras
        val uriLaunch = intent.getStringExtra("com.telleria.circlehome.EXTRA_LAUNCHURI")
        val uriRedirect = intent.getStringExtra("com.telleria.circlehome.EXTRA_REDIRECTURI")
        val showSpinner = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_SHOW_SPINNER", false)

        // Make sure there is a valid uri
        if (uriLaunch.isNullOrEmpty() || uriRedirect.isNullOrEmpty()) {
            AppLog.logWarning(TAG, "Empty uri, exiting")
            finish()
            return
        }

        // Get our objects
        val webView = findViewById<WebView>(R.id.redirectWebview)
        mImgLoading = findViewById<ImageView>(R.id.imgUISyncLoading)

        // Start spinner, show if neeeded
        UiHelper.startSpinner(mImgLoading, false, applicationContext)
        if (showSpinner) {
            mImgLoading.visibility = View.VISIBLE
        }

        // Load our redirect page
        loadRedirectPage(webView, uriLaunch, uriRedirect)
    }

    override fun onRestart() {
        super.onRestart()
        AppLog.logDebug(TAG, "onRestart")
        // Coming back to this screen after it was stopped closes it, so leaving the web flow ends
        // it with no result.
        finish()
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    /**
     * Handles the navigation to the redirectUri
     * @param uriLaunch the url for the site that we want to navigate to
     * @param uriRedirect the uri whose loading ends this activity with a result
     */
    private fun loadRedirectPage(webView: WebView, uriLaunch: String, uriRedirect: String) {
        // Set callback for when uri is opened
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Every load goes to the network instead of the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        WebView.setWebContentsDebuggingEnabled(false)

        // Setup webclient to watch for redirection
        webView.webViewClient = object : WebViewClient() {

            /**
             * Helper to catch page loads
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Stop spinning
                mImgLoading.clearAnimation()
                mImgLoading.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                // Stop spinner and exit activity
                mImgLoading.clearAnimation()
                mImgLoading.visibility = View.GONE
                // Any reported load error ends the activity without a result, so the caller sees
                // RESULT_CANCELED.
                finish()
            }

            /**
             * Helper to catch uri loading
             */
            override fun shouldOverrideUrlLoading(view: WebView?, uri: String?): Boolean {
                // Returning false leaves an empty URL to the WebView's default handling.
                if (uri.isNullOrEmpty()) {
                    AppLog.logDebug(TAG, "Url null or empty")
                    return false;
                }

                // If our Uri contains our redirect URi, handle it
                if (uri.contains(uriRedirect)) {
                    AppLog.logDebug(TAG, "Found redirect, handling...")

                    val data = Intent()
                    // The whole URL is returned as intent data so the caller can read its query
                    // parameters.
                    data.data = Uri.parse(uri)
                    setResult(Activity.RESULT_OK, data)

                    finish() // Kill self
                    return true
                }
                // Any other URL is loaded into this same WebView, keeping navigation inside the
                // activity.
                view?.loadUrl(uri!!)
                return false
            }
        }

        // Finally load the launchUri
        webView.loadUrl(uriLaunch)
    }
}
