/*
 * Setup screen whose primary button either confirms moving the stored self-managed device to the
 * profile being edited or moves on to the VPN explanation, and whose secondary button opens
 * add-device instructions. onCreate picks both handlers from whether a self-managed device id is
 * stored and from the from-profile-device extra. Confirming runs assignSameDevice, which moves the
 * device between cached profiles, queues a server task and opens the preparation dashboard.
 */
package com.telleria.circlehome.ui.devices

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import app.binding.ActivateAdminBinding
import app.control.QueueTaskRunner
import app.launcher.DeviceSetupNavigator
import app.ui.bottomsheet.Task
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.ob.user.PrepDashboardActivity
import com.telleria.circlehome.ui.ob.user.VPNExplanationActivity
import com.telleria.circlehome.utils.AlertDialogHelper
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.SelfManageUtils
import com.tornevan.circle.R
import devicetasks.SetDeviceProfileTask

class AssignSameDeviceActivity : ToolbarActivity() {

    /**
     * Set in createContentView; onCreate uses it right after super.onCreate, so it must be
     * assigned by then or access throws.
     */
    lateinit var binding: ActivateAdminBinding

    override fun getLayoutResId(): Int {
        return R.layout.activity_adminob_abs1
    }

    override fun createContentView(): View {
        binding = ActivateAdminBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        applyToolbarConfig(ToolbarConfig().setTitleRes(R.string.ob_user_header))
        backButton.setOnClickListener { onBackPressed() }
    }

    private fun showAlreadyManagedDialog() {
        // OK runs the reassignment, while Cancel only dismisses and leaves the profiles untouched.
        val btnListener = DialogInterface.OnClickListener { _, _ -> assignSameDevice() }
        val cancelListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        val title = getString(R.string.already_managed_alert_title)
        val msg = getString(R.string.already_managed_alert_msg)
        AlertDialogHelper.showModalAlert(
            this,
            title,
            msg,
            R.string.ok,
            R.string.cancel,
            true,
            btnListener,
            cancelListener
        )
    }

    private fun openPrepDashboard() {
        val i = Intent(applicationContext, PrepDashboardActivity::class.java)
        i.putExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", true)
        startActivity(i)
    }

    private fun openVpnExplanation(fromProfileDevice: Boolean) {
        val i = Intent(applicationContext, VPNExplanationActivity::class.java)
        i.putExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", true)
        i.putExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE", fromProfileDevice)
        startActivity(i)
    }

    /**
     * Each call builds a new QueueTaskRunner for the given task.
     */
    private fun runTask(task: Task<*>) {
        CircleUtils.attachPresenters(this, QueueTaskRunner(), task)
    }

    /**
     * The cached move happens before the server task and whatever its outcome; only a success
     * result refreshes both profiles and records the new pid.
     */
    private fun assignSameDevice() {
        val cache = CacheMediator.getInstance()
        val db = CircleMediaDatabase.get(applicationContext)

        val selfDid = SelfManageUtils.getSelfManageDeviceId(applicationContext)
        // This path is reached only through the dialog, which onCreate wires only when the
        // self-managed device id is non-null.
        val device = cache.getCachedDevice(selfDid)

        val ep = CircleProfile.getEditableInstance(applicationContext)
        val profilePid = ep.pid

        // assign device to editable profile
        val selfPpid = SelfManageUtils.getSelfManagedDevicePid(applicationContext)
        val cp = cache.getCachedProfile(selfPpid)
        cp.removeDevice(device)
        ep.addDevice(device)

        val task = SetDeviceProfileTask(applicationContext, profilePid, selfDid)
        task.setCallback {
            // A null result counts as failure, the same as false.
            if (it?:false) {
                cp.updateAwolDevice()
                ep.updateAwolDevice()
                // Records the editable profile's pid under the key hasSelfManagedDevicePid.
                db.storeValue("hasSelfManagedDevicePid", profilePid)
            }
        }
        runTask(task)

        // Runs right after queueing the task, without waiting for its callback.
        openPrepDashboard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UiHelper.clearButtonDecor(binding.btnPrimary)
        binding.imageView.setImageResource(R.drawable.ic_image_devices_multipleadmin)
        binding.titleText.text = getString(R.string.assign_same_device_title)
        binding.messageText.text = getString(R.string.assign_same_device_body)
        binding.btnPrimary.text = getString(R.string.assign_same_device_assgin_btn)
        binding.btnSecondary.visibility = View.VISIBLE
        binding.btnSecondary.text = getString(R.string.assign_same_device_diff_btn)

        // Defaults to false when the launching intent lacks the extra, and is passed on to the VPN
        // explanation.
        val fromProfileDevice =
            intent.getBooleanExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE", false)

        // A stored self-managed device id means one already exists, so moving it needs
        // confirmation first.
        if (SelfManageUtils.getSelfManageDeviceId(applicationContext) != null) {
            binding.btnPrimary.setOnClickListener { showAlreadyManagedDialog() }
        } else {
            binding.btnPrimary.setOnClickListener { openVpnExplanation(fromProfileDevice) }
        }

        if (fromProfileDevice) {
            // From a profile's device screen, instructions open with false and this screen closes;
            // otherwise they open with true and this screen stays on the back stack.
            binding.btnSecondary.setOnClickListener {
                DeviceSetupNavigator.openAddDevicesInstructions(
                    this,
                    false
                )
                finish()
            }
        } else {
            binding.btnSecondary.setOnClickListener {
                DeviceSetupNavigator.openAddDevicesInstructions(
                    this,
                    true
                )
            }
        }
    }

    companion object {}
}
