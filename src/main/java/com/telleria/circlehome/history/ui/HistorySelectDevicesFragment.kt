/*
 * Shows a bottom-sheet list for choosing which of the current profile's devices the history
 * covers, and writes each choice into an activity-scoped DeviceListViewModel. Row 0 is an "all
 * devices" row whose checkbox is checked whenever the selection list is empty. Every other row
 * toggles one device uid. Both kinds of row observe the view model's device list, so checking a
 * device unchecks the "all" row, and checking the "all" row clears the selection and unchecks
 * every device row. The item click listener closes the sheet and logs an analytics event when a
 * selection exists.
 */
package com.telleria.circlehome.history.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.devices.DeviceListViewModel
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.devices.DeviceInfo
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.ItemPickerBottomSheet
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class HistorySelectDevicesFragment : ItemPickerBottomSheet() {

	companion object {
		val tag = HistorySelectDevicesFragment::class.java.canonicalName

		fun newInstance(): HistorySelectDevicesFragment {
			return HistorySelectDevicesFragment()
		}
	}

	lateinit var mHistoryViewModel: DeviceListViewModel


	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		(requireActivity().application as CircleHomeApplication)
			.appComponent.inject(this)

		// The provider is scoped to the activity, not the fragment, so the selection survives the
		// sheet closing and is shared with anything else in the activity that asks for
		// DeviceListViewModel.
		mHistoryViewModel = ViewModelProvider(requireActivity()).get(
			DeviceListViewModel::class.java
		)
	}

	override fun getTitleResId(): Int = R.string.history_select_devices

	override fun onPause() {
		super.onPause()
		// Makes the activity's toolbar visible again whenever the sheet pauses.
		requireActivity().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
	}

	override fun getAdapter(): DeviceAdapter = DeviceAdapter()

	override fun getItemClickListener(): View.OnClickListener {
			val fragment = this
			return View.OnClickListener { v ->
				fragment.requireActivity().supportFragmentManager.popBackStackImmediate()
				// Analytics are logged only for a non-empty selection; a null or empty list means
				// "all devices" and is not logged.
				if (!fragment.mHistoryViewModel.getDevices().value.isNullOrEmpty()) {
					AnalyticsLogger.logEvent(
						AbsAppEventProxy.EventType.HISTORY_VIEWED_SELECT_DEVICES,
						fragment.requireContext()
					)
				}
			}
		}

	/**
	 * Adapter whose list is built once in the init block at the end, from the current profile's
	 * devices plus a placeholder at index 0.
	 */
	inner class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.BaseDeviceViewHolder>() {
		private var devices: MutableList<DeviceInfo> = ArrayList()
		override fun getItemCount(): Int {
			return devices.size
		}

		/**
		 * Property initializers and both init blocks run in declaration order, so the click
		 * listener is installed last; createClickListener runs inside the base constructor, and an
		 * override must not rely on its own subclass properties.
		 */
		abstract inner class BaseDeviceViewHolder(itemView: View) :
			RecyclerView.ViewHolder(itemView) {

			val icon: ImageView = itemView.findViewById(R.id.icon)

			val initial: TextView = itemView.findViewById(R.id.initial)

			val label: TextView

			val description: TextView

			init {
				val listItem: ConstraintLayout = itemView.findViewById(R.id.listitem)
				label = listItem.findViewById(R.id.label)
				description = listItem.findViewById(R.id.description)
			}

			val action: ImageView = itemView.findViewById(R.id.action)

			val checkBox: CheckBox = itemView.findViewById(R.id.chkbox)

			val separator: View = itemView.findViewById(R.id.separator)

			init {
				itemView.setOnClickListener(createClickListener())
			}

			abstract fun createClickListener(): View.OnClickListener?
		}

		inner class DeviceItemViewHolder(itemView: View) : BaseDeviceViewHolder(itemView) {

			override fun createClickListener(): View.OnClickListener? {
				return null
			}
		}

		override fun getItemViewType(position: Int): Int {
			// Only position 0 is the "all devices" row; for example, a profile with 3 devices
			// gives types 0, 1, 1, 1.
			return if (position == 0) 0 else 1
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDeviceViewHolder {
			AppLog.logDebug(HistorySelectDevicesFragment.tag, "onCreateViewHolder viewType: $viewType")
			requireContext()
			val layoutInflater = this@HistorySelectDevicesFragment.layoutInflater
			// Both view types inflate the same layout and holder class, and onBindViewHolder alone
			// makes the rows differ.
			val view: View = layoutInflater.inflate(R.layout.item_list, parent, false)
			val holder = DeviceItemViewHolder(view)
			view.tag = holder
			return holder
		}

		private fun updateAllDevicesChecked(devHolder: DeviceItemViewHolder, devices: List<String>) {
			// An empty selection means "all devices", so that box is checked; a selection like
			// ["AABB"] unchecks it and re-enables it so it can be picked again.
			devHolder.checkBox.isChecked = devices.isEmpty()

			if (!devHolder.checkBox.isChecked) {
				devHolder.checkBox.isEnabled = true
			}
		}

		private fun onAllDevicesToggled(
			fragment: HistorySelectDevicesFragment,
			devHolder: DeviceItemViewHolder,
			buttonView: CompoundButton?,
			isChecked: Boolean
		) {
			// Only a check acts: it empties the selection and locks the box, so "all" can be left
			// only by choosing a single device.
			if (isChecked) {
				mHistoryViewModel.clearDevices()
				devHolder.checkBox.isEnabled = false
			}
		}

		private fun uncheckAllDevicesIfEmpty(devHolder: DeviceItemViewHolder, devices: List<String>) {
			// Fires on device rows when "all" clears the selection; unchecking the box also calls
			// the row's listener, which removes the uid again.
			if (devices.isEmpty()) {
				devHolder.checkBox.isChecked = false
			}
		}

		private fun onDeviceCheckedChanged(
			fragment: HistorySelectDevicesFragment,
			currDeviceUid: String,
			buttonView: CompoundButton?,
			isChecked: Boolean
		) {
			// The uid passed here is the colon-stripped form built in onBindViewHolder, which is
			// the form the view model stores and compares.
			if (isChecked) {
				mHistoryViewModel.addDevice(currDeviceUid)
			} else {
				mHistoryViewModel.removeDevice(currDeviceUid)
			}
		}

		override fun onBindViewHolder(holder: BaseDeviceViewHolder, position: Int) {
			val type = getItemViewType(position)
			AppLog.logDebug(HistorySelectDevicesFragment.tag, "onBindViewHolder type=$type")
			val context: Context = requireContext()
			// Binding requires the fragment to be attached to a HistoryActivity, or the cast
			// throws.
			val activity: HistoryActivity = this@HistorySelectDevicesFragment.activity as HistoryActivity
			val profile: CircleProfile = activity.currentProfile
			when (type) {
				0 -> {
					val devHolder = holder as DeviceItemViewHolder
					devHolder.icon.setImageResource(R.drawable.ic_devices)
					val allProfileNameFmt =
						getString(R.string.all_profile_devices)
					// The string resource is a format with a slot for the profile name.
					devHolder.label.text = String.format(allProfileNameFmt, profile.name)
					devHolder.description.visibility = View.GONE

					mHistoryViewModel.getDevices().observe(
						viewLifecycleOwner, Observer<List<String>> { devices -> updateAllDevicesChecked(devHolder, devices) }
					)
					devHolder.checkBox.setOnCheckedChangeListener {
						buttonView: CompoundButton?, isChecked: Boolean ->
						onAllDevicesToggled(
							this@HistorySelectDevicesFragment,
							devHolder,
							buttonView,
							isChecked
						)
					}

					// A box that is already checked is locked so the user cannot uncheck "all"
					// directly.
					if (devHolder.checkBox.isChecked) {
						devHolder.checkBox.isEnabled = false
					}
					devHolder.checkBox.visibility = View.VISIBLE
					devHolder.separator.visibility = View.VISIBLE
				}

				1 -> {
					val devHolder = holder as DeviceItemViewHolder
					val currDevice = devices[position]
					// Colons are removed, so "AA:BB:CC" becomes "AABBCC" for cache lookups and for
					// the selection list.
					val currDeviceUid = currDevice.uid.replace(":", "")

					devHolder.initial.text = profile.initial
					// Each device row shows the profile's avatar and initial, not a
					// device-specific icon.
					UiHelper.setProfileAvatarView(context, profile, devHolder.icon, devHolder.initial)

					devHolder.label.text = currDevice.displayName
					val deviceDescription = UiHelper.getDeviceDescription(currDevice, context)
					devHolder.description.text = deviceDescription

					if (currDevice.isGo) {
						// Show alert if the device is awol
						val currDeviceGoInfo = CacheMediator.getInstance().getGoDeviceInfo(
							currDeviceUid
						)
						// A missing cache entry counts the same as a non-awol one and shows the
						// shield; only a cached awol device shows the warning badge.
						val noAction =
							currDeviceGoInfo == null || !currDeviceGoInfo.isAwol

						devHolder.action.visibility = View.VISIBLE
						devHolder.action.setImageResource(
							if (noAction) R.drawable.ic_vpn_shield else R.drawable.ic_badge_warning
						)
					} else {
						devHolder.action.visibility = View.GONE
					}

					mHistoryViewModel.getDevices().observe(
						viewLifecycleOwner, Observer<List<String>> { devices ->
							uncheckAllDevicesIfEmpty(devHolder, devices)
						}
					)
					// The old listener is removed before setting the checked state; otherwise
					// rebinding a recycled holder would fire the previous row's listener and add
					// or remove the wrong uid.
					devHolder.checkBox.setOnCheckedChangeListener(null)
					devHolder.checkBox.isChecked =
						!mHistoryViewModel.getDevices().value.isNullOrEmpty() &&
						mHistoryViewModel.getDevices().value!!.contains(currDeviceUid)
					devHolder.checkBox.setOnCheckedChangeListener {
						buttonView: CompoundButton?, isChecked: Boolean ->
						onDeviceCheckedChanged(this@HistorySelectDevicesFragment, currDeviceUid, buttonView, isChecked)
					}

					devHolder.checkBox.visibility = View.VISIBLE
					devHolder.separator.visibility = View.VISIBLE
					devHolder.label.isSelected = true
				}
			}
		}

		init {
			val activity: HistoryActivity = this@HistorySelectDevicesFragment.activity as HistoryActivity
			val currProfile: CircleProfile = activity.currentProfile
			AppLog.logDebug(HistorySelectDevicesFragment.tag, "currProfile: " + currProfile.name)

			val profileDevices: List<DeviceInfo> = currProfile.deviceList
			AppLog.logDebug(
				HistorySelectDevicesFragment.tag,
				"profile's device list: " + currProfile.deviceList
			)

			devices = ArrayList(profileDevices)
			// The blank DeviceInfo only fills position 0 so that devices[position] lines up with
			// the row; it is never bound as a device.
			devices.add(0, DeviceInfo())
		}
	}
}
