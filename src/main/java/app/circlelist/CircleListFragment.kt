/*
 * Shows a CircleListAdapter in a RecyclerView built in code and added to a container from the view
 * binding. The adapter comes from createAdapter, which subclasses can override. It is created
 * before the RecyclerView so the view can be wired to it. Each onResume reloads the items and
 * redraws the whole list, so rows reflect changes made in screens the list launched. A
 * settings-viewed analytics event is sent each time the view is created.
 */
package app.circlelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AppEventLogger
import app.binding.ManageCircleFragmentBinding
import com.telleria.circlehome.ui.SectionFragment
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog.logDebug
import com.telleria.circlehome.utils.AppLog.logError
import com.tornevan.circle.R

open class CircleListFragment : SectionFragment() {

    private lateinit var mRV: RecyclerView
    protected lateinit var binding: ManageCircleFragmentBinding
    protected lateinit var mRVAdapter : CircleListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logError(TAG, "onCreateView")
        // A container is required here; the fragment must be placed inside a parent view.
        val context = container!!.context
        binding = ManageCircleFragmentBinding.inflate(inflater, container, false)
        mRVAdapter = createAdapter()
        mRV = RecyclerView(requireActivity()).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mRVAdapter
            // Clipping is off, so rows scroll through the bottom padding instead of being cut off
            // above it.
            clipToPadding = false
            val padding = UiHelper.dpToPx(context, requireActivity().resources.getDimension(R.dimen.margin_med).toInt())
            setPadding(0, 0, 0, padding.toInt())
            // The fade length is read in pixels directly from the fragment's resources.
            val fadeHeight = this@CircleListFragment.resources.getDimensionPixelOffset(R.dimen.view_fade_h)
            setFadingEdgeLength(fadeHeight)
        }

        binding.manageCircleListContainer.addView(mRV, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        AppEventLogger.trackSettingsViewed(context)
        return binding.root
    }

    open fun createAdapter(): CircleListAdapter{

        // The default list is AccountSettingsPresenter; subclasses return their own adapter.
        return AccountSettingsPresenter(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        logDebug(TAG, "onResume")
        // Items are reloaded before the whole-list notify, so the redraw sees the fresh list.
        mRVAdapter.loadItems()
        mRVAdapter.notifyDataSetChanged()
    }

    companion object {
        private val TAG = CircleListFragment::class.java.canonicalName
    }
}
