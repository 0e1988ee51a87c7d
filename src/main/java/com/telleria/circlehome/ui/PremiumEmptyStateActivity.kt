/*
 * Shows a locked premium-feature screen whose content all comes from intent extras: the feature
 * name fills the toolbar title and the header text, resource ids supply the image and the
 * description, and a class extra is passed on to the subscription flow when the start button is
 * tapped. createContentView inflates the button layout and takes the empty-state binding nested
 * inside it. onCreate reads both bindings only after super.onCreate, so it relies on the base
 * class having called createContentView by then.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.View
import app.binding.EmptyStateBinding
import app.binding.ItemEmptyStateWithButtonBinding
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.utils.SubscriptionTrialUtils
import com.tornevan.circle.R

class PremiumEmptyStateActivity : ToolbarActivity() {
    lateinit var emptyStateBinding: EmptyStateBinding

    private fun onNextClick(nextClass: Class<*>, v: View) {
        SubscriptionManager.startSubFlow(applicationContext, nextClass)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same feature name is used for the toolbar title and for the placeholder in the
        // header string.
        val featureName = intent.getStringExtra("com.telleria.circlehome.EXTRA_FEATURE_NAME")

        titleView.visibility = View.VISIBLE
        titleView.text = featureName

        emptyStateBinding.txtEmptyHeader.text = UiHelper.replaceResourceText(applicationContext,
            R.string.premiumfeature_title, R.string.textreplace_feature, featureName)
        // A missing image extra falls back to resource id 0.
        emptyStateBinding.imgEmpty.setImageResource(intent.getIntExtra("com.telleria.circlehome.EXTRA_FEATURE_IMAGE", 0))
        emptyStateBinding.txtEmptyMessage.setText(intent.getIntExtra("com.telleria.circlehome.EXTRA_FEATURE_DESCRIPTION", 0))
        // The class is not started here; it is only handed to SubscriptionManager.startSubFlow
        // when the button is clicked.
        val nextClass = intent.getSerializableExtra("com.telleria.circlehome.EXTRA_NEXTCLASS") as Class<*>


        // Hides the start button entirely while subscriptions are disabled, so no subscription
        // flow can be started from this screen.
        emptyStateButtonBinding.btnEmptyStart.visibility = if (SubscriptionTrialUtils.isSubscriptionDisabled()) View.GONE else View.VISIBLE

        emptyStateButtonBinding.btnEmptyStart.setText(R.string.reactivatemembership)
        emptyStateButtonBinding.btnEmptyStart.setOnClickListener { onNextClick(nextClass, it) }
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    override fun getLayoutResId(): Int {
        return R.layout.item_empty_state_with_button
    }

    lateinit var emptyStateButtonBinding: ItemEmptyStateWithButtonBinding

    override fun createContentView(): View {
        emptyStateButtonBinding = ItemEmptyStateWithButtonBinding.inflate(layoutInflater)
        // The empty-state views are a nested part of the button layout, so both bindings point
        // into the same view tree returned as the content view.
        emptyStateBinding = emptyStateButtonBinding.containerEmptyState
        return  emptyStateButtonBinding.root
    }

    override fun initViews() {
        applyToolbarConfig(ToolbarActivity.ToolbarConfig().setBackIconColor(R.color.toolbar_icon))
        backButton.setOnClickListener { onBackClick(it)}
    }
}
