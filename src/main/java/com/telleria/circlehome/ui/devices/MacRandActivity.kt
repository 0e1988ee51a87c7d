/*
 * Setup step that shows a warning card built from the macwarning image and strings. initComponents
 * adds a skip-button drawer item to the inherited components, and customizeUX hands every
 * component this activity. onCreate fills the card with an empty-state view whose two buttons
 * either close the screen or open a help article.
 */
package com.telleria.circlehome.ui.devices

import android.os.Bundle
import android.widget.Button

import androidx.cardview.widget.CardView

import com.telleria.circlehome.ui.BaseSetupActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.SkipButtonDrawerItem
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R

class MacRandActivity : BaseSetupActivity() {
    override fun initComponents() {
        // super runs first, so the added item follows the base components in the list.
        super.initComponents()
        components.add(SkipButtonDrawerItem())
    }

    override fun customizeUX() {
        components.forEach { it.setActivity(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.item_empty_card)
        val containerView: CardView = findViewById(R.id.cardContainer)

        val emptyView =
            UiHelper.getFeatureEmptyView(
                this,
                R.drawable.image_macwarning,
                getString(R.string.macwarning_title),
                getString(R.string.macwarning_msg),
                true,
                true
            )

        // getFeatureEmptyView may return null; the card then stays empty and neither button is
        // wired.
        if (emptyView != null) {
            val btnSkip: Button = emptyView.findViewById(R.id.btnEmptySkip)
            btnSkip.setText(R.string.ok)
            // The skip button is relabelled OK and only closes this step.
            btnSkip.setOnClickListener { finish() }

            val btnPrimary: Button = emptyView.findViewById(R.id.btnEmptyStart)
            btnPrimary.setText(R.string.learn_more)
            UiHelper.clearButtonDecor(btnPrimary)
            btnPrimary.setOnClickListener {
                // This screen stays open; only the OK button closes it.
                CircleUtils.openUrl(
                    applicationContext,
                    "https://help.example/hc/en-us/articles/360037239852"
                )
            }

            containerView.addView(emptyView)
        }
    }
}
