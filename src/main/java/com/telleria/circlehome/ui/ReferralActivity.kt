/*
 * Shows a fixed referral page inside a WebView, with a spinner until loading finishes. onCreate
 * turns on JavaScript and DOM storage, disables cache use, installs a client that hides the
 * spinner on every finished page, shows the spinner and then loads the page. Back first walks the
 * WebView history and leaves the screen only when there is none; the toolbar back button closes
 * the screen at once.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.binding.ActivityReferBinding
import com.tornevan.circle.R

class ReferralActivity : ToolbarActivity() {
    private val TAG = ReferralActivity::class.java.canonicalName
    private val url: String = "https://referrals.example/refer-a-friend"
    lateinit var binding: ActivityReferBinding

    private fun onCloseClick(v: View) {
        finish()
    }

    override fun createContentView(): View {
        binding = ActivityReferBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        setBackIconColor(R.color.secondary)
        backButton.setOnClickListener {onCloseClick(it)}
    }

    /**
     * Example: after following two links inside the page, two back presses return to the first
     * page and a third closes the activity.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webSettings = binding.webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        webSettings.setDomStorageEnabled(true)
        // Pages are always fetched from the network instead of from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        binding.webView.setWebViewClient(object : WebViewClient() {
            // Runs after every finished page, including back navigation, so hiding an already
            // hidden spinner is harmless.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(TAG, "onPageFinished(): URL: $url")
                binding.syncLoadingImage.clearAnimation()
                binding.syncLoadingImage.visibility = View.GONE
            }
        })
        // The spinner is shown before loadUrl so it covers the whole first load until
        // onPageFinished hides it.
        binding.syncLoadingImage.visibility = View.VISIBLE
        UiHelper.startSpinner(binding.syncLoadingImage, false, applicationContext)

        binding.webView.loadUrl(url)

    }
	override fun getLayoutResId(): Int {
        return R.layout.activity_refer
    }
}
