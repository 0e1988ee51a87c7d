/*
 * Base activity that shows a RecyclerView as an expanded bottom sheet. The activity finishes when
 * the sheet collapses or hides, or when the user touches outside the list. Subclasses supply the
 * layout, the RecyclerView id and an adapter. onCreate must run first, because it sets
 * recyclerView and bottomSheetBehavior, which the touch handling and onResume then use.
 */
package app.ui.bottomsheet

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telleria.circlehome.ui.BaseSetupActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

import logging.Logger

abstract class BottomSheetListActivity : BaseSetupActivity() {

    private var recyclerView: RecyclerView? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var keepOpen = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        Logger.log(TAG, "dispatchTouchEvent action=$action, bottom sheet state=$bottomSheetBehavior!!.state")
        val state = bottomSheetBehavior!!.state
        // Only a new touch on a fully expanded sheet can close it, and setKeepOpen(true) turns
        // this off.
        if (action == MotionEvent.ACTION_DOWN && state == BottomSheetBehavior.STATE_EXPANDED && !keepOpen) {
            val outRect = Rect()
            recyclerView!!.getGlobalVisibleRect(outRect)
            // rawX and rawY are screen coordinates, matching the global rect of the list. A touch
            // outside it finishes the activity, but the event is still passed on below.
            if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt()))
                finish()
        }
        return super.dispatchTouchEvent(ev)
    }

    protected fun setKeepOpen(keepOpen: Boolean) {
        this.keepOpen = keepOpen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // customView always returns null here, so the layoutResId layout is the one used.
        val customView = customView
        if (customView == null) {
            setContentView(layoutResId)
        } else {
            setContentView(customView)
        }

        recyclerView = findViewById(recyclerViewId)

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // are CoordinatorLayout params carrying a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(recyclerView!!)
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED

            bottomSheetBehavior!!.isHideable = true

            // With skipCollapsed and isHideable set, dragging the sheet down hides it instead of
            // stopping at the collapsed height. Either state then finishes the activity through
            // the callback below.
            bottomSheetBehavior!!.skipCollapsed = true
            bottomSheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    Logger.log(TAG, "onStateChanged newState=$newState")
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED
                            || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        finish()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // A fresh adapter is created on every resume, so the list is rebuilt each time the
        // activity comes back to the front.
        recyclerView!!.adapter = createAdapter()
        recyclerView!!.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)

    }

    protected val customView: View?
        get() = null

    @get:LayoutRes
    protected abstract val layoutResId: Int

    protected abstract fun createAdapter(): RecyclerView.Adapter<*>

    /**
     * This must name a view inside the chosen layout whose parent is a CoordinatorLayout that
     * gives it a bottom sheet behavior.
     */
    @get:IdRes
    protected abstract val recyclerViewId: Int

    companion object {
        private val TAG = BottomSheetListActivity::class.java.canonicalName
    }
}
