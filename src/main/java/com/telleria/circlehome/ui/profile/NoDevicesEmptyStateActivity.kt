/*
 * Shows a profile that has no devices yet: its photo or a default age-based image with an initial,
 * its name, and buttons to assign a device, set up the profile or edit it. The profile is taken
 * from CircleProfile's editable instance when the activity is constructed. openProfileSettings and
 * openProfileDevices put that same object back as the editable instance before launching the next
 * screen. Pause and reward buttons from the layout are hidden. Setting up the profile also stores
 * a per-profile value in CircleMediaDatabase before moving on.
 */
package com.telleria.circlehome.ui.profile

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.EditProfileActivity
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.devices.ProfileDevicesActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class NoDevicesEmptyStateActivity : ToolbarActivity() {

    /**
     * Initialized as a field, so it is read once when the activity object is built, before
     * onCreate; every handler here works on this one instance.
     */
    private val profile: CircleProfile = CircleProfile.getEditableInstance(this)

    lateinit var imgProfile: ImageView
    lateinit var mTxtProfileName: TextView
    lateinit var mTxtInitial: TextView
    lateinit var mBtnPause: Button
    lateinit var mBtnReward: Button

    companion object {
        private val TAG: String = NoDevicesEmptyStateActivity::class.java.canonicalName
    }

    override fun getLayoutResId(): Int = R.layout.activity_no_devices_empty_state

    override fun initViews() {
        AppLog.logDebug(TAG, "initViews")
        applyToolbarConfig(
            ToolbarConfig()
                .setAltTitleRes(R.string.paused)
                .setEditRes(R.string.edit)
        )
        editView.visibility = View.VISIBLE
        editView.setOnClickListener { view -> handleEditClick(view) }
        backButton.setOnClickListener { view -> handleBackClick(view) }
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    private fun handleEditClick(view: View) {
        openEditProfile()
        AnalyticsLogger.logEvent(
            AbsAppEventProxy.EventType.CLICK_PROFILEEDIT,
            applicationContext
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleView.setText(profile.getName())

        imgProfile = findViewById<View>(R.id.imgProfileSettingsPhoto) as ImageView
        mTxtInitial = findViewById<View>(R.id.txtInitial) as TextView

        // The age-category resource goes on the view's background, so the photo or default image
        // set as its content draws on top of it.
        val profileBg = profile.getPhotoBgResIdForAgeCategory()
        imgProfile.setBackgroundResource(profileBg)
        // Called only after imgProfile and mTxtInitial are found above, since it reads both
        // lateinit fields and would throw if moved earlier.
        loadProfilePhoto()
        mTxtProfileName = findViewById<TextView>(R.id.txtProfileName)
        mTxtProfileName.text = profile.getName()

        mBtnPause = findViewById(R.id.btnProfilePause)
        mBtnPause.visibility = View.GONE
        mBtnReward = findViewById(R.id.btnProfileReward)
        mBtnReward.visibility = View.GONE

        val btnAssignDevice = findViewById<Button>(R.id.btnAssignDevice)
        val btnSetUpProfile = findViewById<Button>(R.id.btnSetUpProfile)

        btnAssignDevice.setOnClickListener { view -> handleAssignDeviceClick(view) }

        btnSetUpProfile.setOnClickListener { view -> handleSetUpProfileClick(view) }
    }

    private fun handleAssignDeviceClick(view: View) {
        openProfileDevices()
    }

    private fun handleSetUpProfileClick(view: View) {
        // The key is the prefix joined with the pid, for example pid 42 gives
        // "ShouldShowEmptyState42", and the value is the string "false"; it is stored before
        // navigating away.
        CircleMediaDatabase.get(this)
            .storeValue("ShouldShowEmptyState" + profile.pid, "false")
        openProfileSettings()
    }

    private fun openEditProfile() {
        val myIntent = Intent(applicationContext, EditProfileActivity::class.java)

        myIntent.putExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", false)//existing profile
        startActivity(myIntent)
    }

    private fun openProfileSettings() {
        // Stored before starting the target so a screen that reads the editable instance gets this
        // profile; finish then drops the empty state from the back stack.
        CircleProfile.setEditableInstance(profile, this)
        val myIntent = Intent()
        myIntent.setClass(this, ProfileActivity::class.java)
        startActivity(myIntent, null)
        finish()
    }

    private fun openProfileDevices() {
        CircleProfile.setEditableInstance(profile, this)
        val myIntent = Intent()
        // The value is the String "true", not a Boolean.
        myIntent.putExtra("com.circlemediia.circlehome.EXTRA_FROMNOEMPTY", "true")
        myIntent.setClass(this, ProfileDevicesActivity::class.java)
        startActivity(myIntent, null)
        finish()
    }

    private fun loadProfilePhoto() {
        val photo: Bitmap? = profile.photoBitmap
        // Without a photo the default flat image is shown with the initial over it; with one, a
        // round drawable is stretched by FIT_XY and the initial is made INVISIBLE, keeping its
        // space.
        if (photo == null) {
            // to use Profile Default photos
            val profileResId: Int = profile.getFlatResIdForAgeCategory(resources)
            imgProfile.setImageResource(profileResId)

            mTxtInitial.text = profile.getInitial()
            mTxtInitial.visibility = View.VISIBLE
        } else {
            val photoDrawable = UiHelper.makeRoundProfileDrawable(this, photo, profile)
            imgProfile.setImageDrawable(photoDrawable)
            imgProfile.scaleType = ImageView.ScaleType.FIT_XY
            mTxtInitial.visibility = View.INVISIBLE
        }
    }
}
