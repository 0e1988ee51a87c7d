/*
 * Shows the account's active subscriptions using CircleListFragment's list handling, with a
 * SubscriptionItemsAdapter built from the fetched list.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ManageCircleFragmentBinding
import app.circlelist.CircleListFragment
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.model.admin.account.Sub

/**
 * A list of the user's [Sub]s and their statuses.
 */
class SubscriptionsFragment : CircleListFragment() {
    private var subs: List<Sub>? = null

    override fun createAdapter(): SubscriptionItemsAdapter {
        return SubscriptionItemsAdapter(requireActivity(), subs)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val binding = ManageCircleFragmentBinding.inflate(inflater, container, false)
        // The binding is set on the base class before super.onCreateView, which returns the view.
        this.binding = binding

        val ctx = requireContext()
        // The list is loaded before super.onCreateView, so an adapter built afterwards through
        // createAdapter receives it; a null list yields an empty adapter.
        subs = SubscriptionManager.getActiveSubs(ctx)

        // The subscribe button from the shared layout is hidden on this screen.
        binding.btnSubscribe.visibility = View.GONE

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    companion object
}
