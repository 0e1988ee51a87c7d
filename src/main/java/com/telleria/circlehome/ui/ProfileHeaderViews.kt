/*
 * Builds the avatar and two status badges for one profile inside a home screen layout and wires
 * their taps. bind picks the avatar: the home profile reuses the imgHomeProfile view, while any
 * other profile gets a new ImageView placed on a circle around that view. setupBadges then adds
 * two hidden badges circled around the chosen avatar. The click handlers store the profile with
 * CircleProfile.setEditableInstance before opening a profile, empty-state or context-menu screen.
 * bind must run before the lateinit view fields are read.
 */
package com.telleria.circlehome.ui

import app.analytics.AppEventLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.profile.NoDevicesEmptyStateActivity
import com.telleria.circlehome.ui.profile.ProfileActivity
import com.tornevan.circle.R

class ProfileHeaderViews {
    lateinit var profileView: ImageView
    lateinit var filterView: ImageView
    lateinit var vpnStatusView: ImageView

    fun bind(act: Activity, rootView: View, profile: CircleProfile) {
        if (profile.isHomeProfile) {
            val transitionName = act.getString(R.string.home_profile_transition)
            val profileView = rootView.findViewById<ImageView>(R.id.imgHomeProfile)
            profileView.transitionName = transitionName
            this.profileView = profileView
        } else {
            val profileImageView = createProfileView(act, profile)
            val homeProfileView =  rootView.findViewById<ImageView>(R.id.imgHomeProfile)

            // A non-home avatar sits at home_avatar_distToCenter from the home avatar's center, at
            // angle 0.
            val toCenterEdge = act.resources.getDimension(R.dimen.home_avatar_distToCenter).toInt()

            attachBadge(rootView, homeProfileView, profileImageView, toCenterEdge, 0)

            this.profileView = profileImageView
        }
        profileView.contentDescription = profile.name
        profileView.setOnClickListener { view -> onProfileClick(profile, act, this, view) }
        profileView.setOnLongClickListener { view -> onProfileLongClick(act, profile, view) }
        // Runs after profileView is set, because the badges are constrained to its id.
        setupBadges(act, rootView, profile)
    }

    private fun setupBadges(activity: Activity, rootView: View, profile: CircleProfile) {
        val avatarSize = activity.resources.getDimension(R.dimen.home_avatar_h).toInt()
        // The radius is half the avatar height, so the badge centers land on the avatar's edge.
        val toCenterBadgeEdge = avatarSize / 2

        val transitionName = activity.getString(R.string.home_profile_pause_transition)
        filterView = createBadgeView(activity, profile.badgeDrawable , R.dimen.iconsize, transitionName)
        attachBadge(rootView, profileView, filterView, toCenterBadgeEdge, 45)

        val statusTransitionName = activity.getString(R.string.home_profile_status_transition)
        // Both badges use the same radius and 45-degree angle, so they share one spot;
        // createBadgeView leaves both GONE.
        vpnStatusView = createBadgeView(activity, R.drawable.ic_badge_warning_home, R.dimen.iconsize, statusTransitionName)
        attachBadge(rootView, profileView, vpnStatusView, toCenterBadgeEdge, 45)
    }

    // Places the badge on a circle around imageView at the given radius and angle.
    private fun attachBadge(rootView: View, imageView: ImageView, badgeView: ImageView, toCenterEdge: Int, toHorizontal: Int) {
        val layout = rootView.findViewById<ConstraintLayout>(R.id.parentLayout_photosFragment)
        // The view is added first, so it has layout params to copy below; the circle constraint
        // needs imageView's id to belong to this same ConstraintLayout.
        layout.addView(badgeView)

        // Copying the current params keeps the size set in createBadgeView while adding the circle
        // fields.
        val lps = ConstraintLayout.LayoutParams(badgeView.layoutParams)
        lps.circleAngle = toHorizontal.toFloat()
        lps.circleConstraint = imageView.id
        lps.circleRadius = toCenterEdge
        badgeView.layoutParams = lps
        badgeView.bringToFront()
    }

    private fun createBadgeView(activity: Context, @DrawableRes imageId: Int, @DimenRes sizeId: Int, transitionName: String): ImageView {
        val v = ImageView(activity)
        v.setImageResource(imageId)
        v.transitionName = transitionName

        val iconSize = activity.resources.getDimension(sizeId).toInt()
        val lps = ViewGroup.LayoutParams(iconSize, iconSize)
        lps.width = iconSize
        lps.height = iconSize
        v.layoutParams = lps
        v.visibility = View.GONE
        return v
    }

    private fun createProfileView(activity: Activity, profile: CircleProfile): ImageView {
        val v = ImageView(activity)
        // The id is the base id plus pidAsInt, so profiles with different pidAsInt values get
        // different ids; for example, pid number 3 gives the base plus 3.
        v.id = computeViewId(R.id.profilePhotoViewId, profile)
        v.transitionName = activity.getString(R.string.home_profile_transition)
        return v
    }

    private fun computeViewId(profilePhotoViewId: Int, profile: CircleProfile): Int {
        return profilePhotoViewId + profile.pidAsInt
    }

    private fun onProfileClick(profile: CircleProfile, activity: Activity, headerViews: ProfileHeaderViews, view: View) {
        CircleProfile.setEditableInstance(profile, activity)

        val i = Intent()
        i.setClass(activity, ProfileActivity::class.java)

        // The empty-state screen is used only when the profile has zero devices and its stored
        // flag still reads "true". Otherwise, ProfileActivity is used.
        if (profile.deviceCount == 0 && headerViews.shouldShowEmptyState(activity, profile)) {
            i.setClass(activity, NoDevicesEmptyStateActivity::class.java)
        } else {
            i.setClass(activity, ProfileActivity::class.java)
        }
        val optionsBundle = null
        activity.startActivity(i, optionsBundle)
    }

    private fun onProfileLongClick(activity: Activity, profile: CircleProfile, view: View): Boolean {
        // Limited accounts get no context menu. Returning true still consumes the long press, so
        // no click follows it.
        if (!SubscriptionManager.isAccountLimited(activity)) {
            CircleProfile.setEditableInstance(profile, activity)

            AppEventLogger.trackProfileContextMenuShown(activity)

            val i = Intent(activity, ProfileContextMenuActivity::class.java)
            val optionsBundle = null
            activity.startActivity(i, optionsBundle)
        }
        return true
    }

    private fun shouldShowEmptyState(activity: Activity, profile: CircleProfile): Boolean {
        // The key is per profile, for example pid 7 gives ShouldShowEmptyState7. A missing entry
        // defaults to "true", so a profile with no stored value shows the empty state.
        val key = "ShouldShowEmptyState" + profile.pid
        val onFirstLaunch = "true"
        val shouldShow = CircleMediaDatabase.get(activity.applicationContext).getValue(key, onFirstLaunch)
        return onFirstLaunch == shouldShow
    }

}
