/*
 * Shared helpers for filter-setting lists: attaching an adapter and a divider decoration to a
 * RecyclerView, finding a setting's index by name, and sizing and styling filter buttons from
 * resources. The divider decoration works per row from the adapter's view types and item count.
 * Position lookup tries a name-based binary search first, then a scan inward from both ends.
 */
package app.filter.ui

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R
import logging.Logger

object FilterListHelper {

    private val TAG = FilterListHelper::class.java.canonicalName

    /**
     * Returning empty offsets removes the space reserved for the divider below that row.
     */
    class FilterDividerDecoration(context: Context) : DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val currPos = parent.getChildAdapterPosition(view)
            // The !! throws when no adapter is attached to the RecyclerView.
            val adapter = parent.adapter
            val nextPos = currPos+1
            // No divider before a row of view type 0, nor after the last row
            val beforeItem = nextPos < adapter!!.itemCount && (adapter.getItemViewType(nextPos) == 0 || (currPos == 0 && adapter.getItemViewType(currPos) == 0))
            // Row 0 also gets no offset when it is itself type 0 and has a following row; with 5
            // rows, row 4 is last and gets none, and row 1 gets none when row 2 is type 0.
            val isLast = currPos >= adapter.itemCount-1
            if (!beforeItem && !isLast) {
                super.getItemOffsets(outRect, view, parent, state)
            } else {
                outRect.setEmpty()
            }
        }
    }

    /**
     * Both settings and both names must be non-null or this throws; the order is the
     * case-sensitive String order, and the binary search needs backingData sorted by it.
     */
    private fun compareByName(setting1: FilterSetting?, setting2: FilterSetting?) =
        setting1!!.name!!.compareTo(setting2!!.name)

    fun addDividerDecoration(rvToDecorate: RecyclerView) {
        val ctx = rvToDecorate.context.applicationContext
        with(FilterDividerDecoration(ctx)) {
            setDrawable(ContextCompat.getDrawable(ctx, R.drawable.line_divider)!!)
            rvToDecorate.addItemDecoration(this)
        }
    }

    /**
     * Returns the index of the setting with the same name, or the negative binarySearch value when
     * neither search finds one.
     */
    fun getPositionByName2(backingData: List<FilterSetting>, filterSetting: FilterSetting): Int {
        val binSearch = backingData.binarySearch(filterSetting, ::compareByName)
        if (binSearch<0) {
            // Fall back to scanning inward from both ends of the list
            var topIdx = 0
            var bottomIdx = backingData.size-1
            // The loop compares one pair per step: 5 items check (0,4), (1,3), (2,2); 4 items
            // check (0,3), (1,2). An empty list gives bottomIdx -1 and midPoint 0, so one step
            // runs, warns and breaks.
            val midPoint = (bottomIdx-topIdx)/2+topIdx
            for (depth in topIdx..midPoint) {
                if (backingData.isEmpty()) {
                    Logger.warn(TAG, "getPositionByName backingData empty")
                    break
                }
                if (filterSetting.name == backingData[topIdx].name) {
                    return topIdx
                }
                if (filterSetting.name == backingData[bottomIdx].name) {
                    return bottomIdx
                }
                ++topIdx
                --bottomIdx
            }
        }
        // Reached when the binary search found the name, or when the scan found nothing; then a
        // negative value such as -1 is returned.
        Logger.debug(TAG, "getPositionByName() returned result idx $binSearch")
        return binSearch
    }

    fun setupRecyclerView(rvToInit: RecyclerView, rvAdapterToInit: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        // setHasStableIds throws once the adapter has observers, so it is only set before the
        // adapter is attached anywhere.
        if (!rvAdapterToInit.hasObservers()) {
            rvAdapterToInit.setHasStableIds(true)
        }
        // Each call adds one more decoration, so calling this twice on one RecyclerView stacks two
        // dividers.
        addDividerDecoration(rvToInit)
        rvToInit.adapter = rvAdapterToInit
    }

    /**
     * whichTxtColor is resolved as a color resource and whichBgColor is set as a background
     * resource; the dimensions are truncated to whole pixels, and the button must already have
     * layout params.
     */
    fun styleFilterButton(btn: Button, whichTxtColor: Int, whichBgColor: Int) {
        val ctx = btn.context
        val btnW = ctx.resources.getDimension(R.dimen.filter_btn_width).toInt()
        val btnH = ctx.resources.getDimension(R.dimen.listbutton_h).toInt()
        btn.run {
            layoutParams.width = btnW
            layoutParams.height = btnH
            setTypeface(UiHelper.getBrandedTypeface(ctx), Typeface.NORMAL)
            setTextColor(ctx.getColor(whichTxtColor))
            setBackgroundResource(whichBgColor)
        }
    }
}
