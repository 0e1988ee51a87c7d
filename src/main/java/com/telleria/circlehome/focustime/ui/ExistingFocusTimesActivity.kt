/*
 * Shows the focus times passed in the starting intent as a list. onCreate reads the array extra
 * and gives it to an OffTimeAdapter tied to the editable profile. It then sets up the RecyclerView
 * with a fading edge and a vertical linear layout. When a screen launched from here returns
 * RESULT_OK for request code 74, this activity closes too.
 */
package com.telleria.circlehome.focustime.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FocusTimeSummaryBinding
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class ExistingFocusTimesActivity : ToolbarActivity() {

    lateinit var binding: FocusTimeSummaryBinding

    lateinit var mFocusTimeSummaryRVAdapter: OffTimeAdapter

    override fun createContentView(): View {
        binding = FocusTimeSummaryBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int = R.layout.activity_focustimesummary

    override fun initViews() {
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(R.string.copy_focustime)
                .setActionIconColor(R.color.toolbar_icon)
        )
        backButton.setOnClickListener { onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK for request 74 finishes this screen; a cancel or any other request leaves
        // the list open.
        if ((74 == requestCode)&&(Activity.RESULT_OK ==resultCode)) {
            AppLog.logDebug(TAG, "onActivityResult: Focus Time copied")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = applicationContext
        val editableProfile = CircleProfile.getEditableInstance(ctx)

        // binding is read here after super.onCreate, so createContentView must already have run,
        // since reading a lateinit property earlier throws.
        mFocusTimeSummaryRVAdapter = OffTimeAdapter(this,
            binding.rvOffTimeSummaryList, editableProfile, ctx
        )
        mFocusTimeSummaryRVAdapter.setOffTimes(loadClonedFocusTimes())
        // Must stay before setAdapter, because RecyclerView rejects a change to stable ids once
        // the adapter has observers.
        mFocusTimeSummaryRVAdapter.setHasStableIds(true)

        binding.rvOffTimeSummaryList.setAdapter(mFocusTimeSummaryRVAdapter)
        binding.rvOffTimeSummaryList.setVerticalFadingEdgeEnabled(true)

        // The dimension is turned into whole pixels before it is used as the fade length.
        val fadingEdgeLen = resources.getDimensionPixelOffset(R.dimen.view_fade_h)
        binding.rvOffTimeSummaryList.setFadingEdgeLength(fadingEdgeLen)
        binding.rvOffTimeSummaryList.setLayoutManager(LinearLayoutManager(ctx))
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadClonedFocusTimes(): List<OffTimeInfo> {
        // If the extra has another type, the cast throws ClassCastException and the list starts
        // empty.
        return try {
            val rawExtra = intent.getSerializableExtra("com.telleria.circlehome.EXTRA_CLONEFOCUSTIMES")
            (rawExtra as Array<OffTimeInfo>).toList()
        } catch (e: ClassCastException) {
            emptyList()
        }
    }

    companion object {
        private val TAG = ExistingFocusTimesActivity::class.java.canonicalName
    }
}
