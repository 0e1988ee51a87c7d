package com.telleria.circlehome.hw.ui

import android.os.Bundle
import android.view.View
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R

/**
 * Variant of HWOfflineActivity for checking the connection: it hides the
 * status and help texts and shows a "read more" button that opens a help page.
*/
class HWCheckConnectionActivity : HWOfflineActivity() {

  /**
   * Sets up the title and the back button.
   */
  override fun initViews() {
    val config = ToolbarActivity.ToolbarConfig()
        .setBackIconColor(R.color.toolbar_icon)
        .setTitleRes(R.string.title_check_connection)
    applyToolbarConfig(config)
    // This calls HWOfflineActivity's onBackPressed directly.
    backButton.setOnClickListener { super.onBackPressed() }
  }

  /**
   * Sets up the activity view.  
   * @param savedInstanceState saved bundle of Android activity callback (can be null)
  */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // These views are changed after super.onCreate, so these settings win over any the parent
    // makes there.
    binding.statusText.visibility = View.GONE
    binding.readMoreButton.visibility = View.VISIBLE
    binding.readMoreButton.setText(R.string.read_more_u)
    binding.readMoreButton.setOnClickListener {
      // Opens the help page about a lost internet connection.
      CircleUtils.openUrl(applicationContext, "https://help.example/lost-internet-connection")
    }
    binding.helpText.visibility = View.GONE
  }
}
