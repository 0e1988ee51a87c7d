/*
 * Hosts the platform builder log-results fragment under a toolbar whose title names the platform
 * builder and whose back button goes back.
 */
package com.telleria.circlehome.platformbuilder.view

import android.os.Bundle
import android.view.View

import com.telleria.circlehome.ui.ToolbarActivity
import com.tornevan.circle.R

// shows the platform builder log results
class PBResultsActivity : ToolbarActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_platform_builder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState != null) return
        val frag: PBViewLogsFrag = PBViewLogsFrag()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.platBuilderFragContainer, frag)
        fragmentTransaction.commit()
    }

    override fun initViews() {
        // toolbar title and back button
        val config = ToolbarConfig()
        val context = resources
        applyToolbarConfig(config.setTitleText(context?.getString(R.string.platform_builder)))
        // The back button runs the default back handling through super.onBackPressed().
        backButton.setOnClickListener { v: View? -> super.onBackPressed() }
    }
}
