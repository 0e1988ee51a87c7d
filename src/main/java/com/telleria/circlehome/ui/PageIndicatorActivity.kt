/*
 * Base setup activity that inflates the tour modal layout and manages a row of page-indicator dots
 * in it. Subclasses call createIndicators with the page count to add inactive dots. They then call
 * setActiveIndicator on each page change to mark one dot active and reset the others. binding is
 * set only in onCreate, so both methods must run after super.onCreate.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.binding.TourModalBinding
import com.tornevan.circle.R

abstract class PageIndicatorActivity : BaseSetupActivity() {
    protected lateinit var binding: TourModalBinding
    private fun applyIndicatorIcon(imageView: ImageView, resource: Int) {
        imageView.setImageDrawable(
            ContextCompat.getDrawable(
                applicationContext,
                resource
            )
        )
    }

    /**
     * Every child of the container is cast to ImageView, so the container must hold only indicator
     * views. With 3 dots and position 1, dots 0 and 2 become inactive and dot 1 becomes active. A
     * position outside 0 until childCount leaves all dots inactive.
     */
    fun setActiveIndicator(position: Int) {
        val indicatorsNumber = binding.pageIndicatorContainer.childCount
        for (i in 0 until indicatorsNumber) {
            val childView = binding.pageIndicatorContainer.getChildAt(i)
            val imageView = childView as ImageView
            if (i == position) {
                applyIndicatorIcon(imageView, R.drawable.indicator_active)
            } else {
                applyIndicatorIcon(imageView, R.drawable.indicator_inactive)
            }
        }
    }

    fun createIndicators(numberOfPages: Int) {
        val indicatorList = arrayOfNulls<ImageView?>(numberOfPages)
        val marginLeft = resources.getDimension(R.dimen.margin_sm).toInt()
        val marginTop = resources.getDimension(R.dimen.pad_xxlrg).toInt()
        // One LayoutParams object is shared by every dot, so each dot gets the same left margin.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(marginLeft, 0, 0, 0)
        binding.pageIndicatorContainer.setPadding(0, marginTop, 0, 0)
        // Dots are appended without clearing the container first, so calling this twice doubles
        // the row.
        for (i in indicatorList.indices) {
            indicatorList[i] = ImageView(applicationContext)
            indicatorList[i]?.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.indicator_inactive
                )
            )
            indicatorList[i]?.layoutParams = params
            binding.pageIndicatorContainer.addView(indicatorList[i])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TourModalBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
