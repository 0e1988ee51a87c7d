/*
 * Lists every VPNFEATURE constant with a switch bound to its enabled state in VPNFeatureManager.
 * onCreate builds the RecyclerView in code and adds it to the layout's list container. Binding
 * reads each feature's state from the manager, and flipping a switch writes it back. The toolbar
 * gets a title, and its back button goes through onBackPressed.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.Constants.VPNFEATURE
import com.telleria.circlehome.logic.features.VPNFeatureManager
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class VPNFeatureToggleActivity : ToolbarActivity() {

    companion object {
        val TAG = VPNFeatureToggleActivity::class.java.canonicalName
    }

    private var featureAdapter: FeatureAdapter? = null
    private var featureListView: RecyclerView? = null
    private var listContainer: RelativeLayout? = null
    private lateinit var mFeatureItemList: List<VPNFEATURE>

    override fun initViews() {
        applyToolbarConfig(ToolbarActivity.ToolbarConfig()
            .setTitleRes(R.string.toggle_features)
        )
        backButton.setOnClickListener { v -> onBackClicked(v) }
    }

    override fun getLayoutResId() = R.layout.activity_togglefeatures

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list view is created in code rather than inflated, then placed in this container
        // with full width and wrapping height.
        listContainer = findViewById<RelativeLayout>(R.id.listContainer)
        mFeatureItemList = VPNFEATURE.values().toList()
        featureListView = RecyclerView(applicationContext)
        // Items are set before the adapter is attached, because getItemCount dereferences them
        // with !! and would throw on null.
        featureAdapter = FeatureAdapter().apply {
            setItems(mFeatureItemList)
        }
        featureListView!!.adapter = featureAdapter
        featureListView!!.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        val listLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        listContainer!!.addView(featureListView, listLayoutParams)
    }

    private inner class FeatureAdapter : RecyclerView.Adapter<FeatureViewHolder>() {

        private var items: List<VPNFEATURE>? = null

        fun setItems(data: List<VPNFEATURE>) {
            items = data
        }

        override fun getItemCount(): Int {
            return items!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
            // The inflater comes from baseContext; attachToRoot is false so that the RecyclerView
            // adds the row itself.
            val layoutInflater = baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.item_featuretoggle, parent, false)
            return FeatureViewHolder(view)
        }

        override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
            val item = items!![position]
            // The tag is set before the switch state, so the listener attached in the holder's
            // init reads this row's feature when isChecked changes.
            holder.itemView.tag = item
            holder.nameView.text = item.name

            val manager = VPNFeatureManager.getOrCreate(baseContext)
            val featureId = item.featureId
            // State is read fresh from the manager on each bind, so recycled rows show the current
            // value rather than the one shown last.
            val isEnabled = manager.isFeatureEnabled(featureId, baseContext)
            holder.toggleSwitch.isChecked = isEnabled
        }
    }

    private inner class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView
        val toggleSwitch: SwitchCompat

        private fun onToggleChanged(itemView: View, buttonView: CompoundButton, isChecked: Boolean) {
            // The feature comes from the row's tag rather than a captured value, because holders
            // are reused across positions.
            val featureId = itemView.tag as VPNFEATURE
            AppLog.logDebug(TAG, "featureId $featureId isChecked $isChecked")
            val manager = VPNFeatureManager.getOrCreate(buttonView.context)
            manager.setFeatureEnabled(featureId, isChecked)
        }

        init {
            nameView = itemView.findViewById(R.id.txtFeatureName)
            toggleSwitch = itemView.findViewById(R.id.switchToggleFeature)

            // The listener is attached once, when the holder is created; binding only changes the
            // tag and the checked state.
            toggleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onToggleChanged(itemView, buttonView, isChecked)
            }
        }

    }
}
