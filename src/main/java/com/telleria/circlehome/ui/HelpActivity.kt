/*
 * Shows a help screen under a toolbar, filling the header, body and an optional video button from
 * intent extras. A plain-text body extra wins; without it, a body string resource is parsed
 * through UiHelper for annotated text and link colors are applied to it. The video button stays
 * hidden unless a URL extra is present, and tapping it opens that URL through CircleUtils.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.View
import app.binding.HelpActivityBinding
import com.telleria.circlehome.extensions.setLinkColors
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R

class HelpActivity : ToolbarActivity() {

    lateinit var binding: HelpActivityBinding

    override fun getLayoutResId(): Int {
        return R.layout.activity_help
    }

    /**
     * binding is assigned only here, so this must run before onCreate reads binding.
     */
    override fun createContentView(): View {
        binding = HelpActivityBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra, the device-list header is shown.
        val helpHeaderResId = intent.getIntExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", R.string.devicelist_header)
        binding.txtHeader.text = getString(helpHeaderResId)

        // Set help body
        val helpBody = intent.getStringExtra("com.telleria.circlehome.EXTRA_HELPBODY")
        // A text body is shown as is, so link coloring is applied only to the parsed resource
        // body.
        if (helpBody != null) {
            binding.txtBody.text = helpBody
        } else {
            val helpBodyResId = intent.getIntExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID", R.string.devicelist_body)
            // Falls back to the device-list body resource when no body ID is given.
            binding.txtBody.text = UiHelper.parseAnnotatedText(applicationContext, helpBodyResId)

            // Set the link color of the URL
            binding.txtBody.setLinkColors()
        }

        // Set video button
        val videoUrl = intent.getStringExtra("com.telleria.circlehome.EXTRA_HELPVIDEOURL")
        if (videoUrl != null) {
            binding.btnViewVideo.visibility = View.VISIBLE
            binding.btnViewVideo.setOnClickListener { v -> onVideoClicked(this@HelpActivity, videoUrl, v) }
        }
    }

    /**
     * The toolbar back button goes through onBackPressed, so it behaves the same as system back.
     */
    override fun initViews() {
        applyToolbarConfig(ToolbarConfig().setTitleRes(R.string.help))
        backButton.setOnClickListener { v -> onBackClicked(this@HelpActivity, v) }
    }

    private fun onBackClicked(activity: HelpActivity, view: View) {
        activity.onBackPressed()
    }

    private fun onVideoClicked(activity: HelpActivity, url: String, v: View) {
        // The application context is passed, not the activity.
        CircleUtils.openUrl(activity.application, url)
    }
}
