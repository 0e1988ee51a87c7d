/*
 * Shows the subscription details list, filled by SubscriptionPresenter, together with a subscribe
 * button. The button's visibility is worked out again on create and on each resume. On resume the
 * list is also reloaded before the base class resumes. A click starts the subscription flow from
 * the application context, passing a boolean extra.
 */
package app.circlelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ManageCircleFragmentBinding
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.utils.SubscriptionTrialUtils

class SubscriptionFragment : CircleListFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding has to exist before updateUpgradeVisibility, which reads
        // binding.btnSubscribe.
        binding = ManageCircleFragmentBinding.inflate(inflater, container, false)
        updateUpgradeVisibility()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        updateUpgradeVisibility()
        // Reloading on every resume makes any subscription change since the screen was last shown
        // appear in the rows.
        mRVAdapter.loadItems()
        super.onResume()
    }

    override fun createAdapter(): SubscriptionPresenter =
            SubscriptionPresenter(requireActivity())

    private fun updateUpgradeVisibility() {
        val sub = SubscriptionManager.getPrimarySub(requireContext())
        // Hidden while a subscription is active or subscribing is disabled
        binding.btnSubscribe.visibility = if ((sub != null && sub.isActive)
                        || SubscriptionTrialUtils.isSubscriptionDisabled())
            View.GONE else View.VISIBLE
        // The listener is set on every visibility update, replacing the earlier one.
        binding.btnSubscribe.setOnClickListener { view: View? -> onUpgradeClicked(view) }
    }

    private fun onUpgradeClicked(view: View?) {
        val extras = Bundle()
        // The extra is the single true flag under this key; the second argument to the flow is
        // null.
        extras.putBoolean("com.telleria.circlehome.EXTRA_FROMSUBINFO", true)
        SubscriptionManager.startSubFlowWithExtras(requireActivity().applicationContext, null, extras)
    }
}
