/*
 * Builds the home screen of this fragment. Each cached profile gets an avatar, and all but the
 * home profile sweep into place around the central home image. Photos, names, awol status and
 * badges then keep those avatars current. Banners cover hardware setup, offline or disabled
 * hardware, a limited account and multiple active subscriptions, and dismissals of the two
 * hardware banners are saved in SecureStore. onCreateView starts badge loading, onViewCreated
 * places the avatars and registers the cache broadcast receiver, and onResume rebuilds the
 * hardware UI. The profileViews map and the shouldReanimate flag are shared by the delayed Handler
 * callbacks, which wait 640 ms, the same length as the circle animation.
 */
package com.telleria.circlehome.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.analytics.AppEventLogger;
import app.ui.bottomsheet.Task;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.control.AsyncCallback;
import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;
import app.storage.SecureStore;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.Glide;
import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.logic.SineInterpolator;
import com.telleria.circlehome.logic.SubscriptionManager;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.model.ProfileBadgeItem;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.repositories.ProfileRepository;
import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.List;

import hardware.DisableHardwareTask;

/**
 * Home page UI.
 */
public class HomeFragment extends SectionFragment {

    private static final String TAG = HomeFragment.class.getCanonicalName();

    /**
     * Central home image; it is also the circle-constraint anchor that animateCircle uses to place
     * the other avatars. It is looked up again in initViews on each resume.
     */
    private ImageView homeProfileImage;

    private ImageView offlineIcon;

    private RelativeLayout homebaseContainer;

    /**
     * This field and the banner containers and status text below are assigned only in initViews.
     * Any method that touches them needs refreshHwVisibility to have run first in this view's
     * life.
     */
    protected ConstraintLayout homebaseStatusContainer;

    protected ConstraintLayout accountLapsedContainer;

    protected ConstraintLayout doubleSubsContainer;

    protected TextView statusText;

    /**
     * Set from getView() in refreshHwVisibility. initViews and initDefaultClickListeners look up
     * their widgets through it, so it must be non-null before they run.
     */
    private View rootView;

    /**
     * The host activity, cast to HomeActivity in onCreateView. Banner clicks forward to it through
     * onAccept and onDismiss, and those clicks do nothing while it is null.
     */
    private ActionListener homeActionListener;

    /**
     * Maps a profile's integer pid to the header views bound for it. The delayed badge, awol and
     * observer callbacks read it back by pid. It is cleared in onCreateView so entries from an
     * earlier view are not reused.
     */
    private SparseArray<ProfileHeaderViews> profileViews;

    /**
     * Receiver for cache-updated local broadcasts. It is kept so registerCacheReceiver can
     * unregister it before replacing it or when the fragment is destroyed.
     */
    private BroadcastReceiver cacheUpdatedReceiver;

    /**
     * flag that indicates if UI should reanimate as result of changed data.
     */
    private boolean shouldReanimate = false;

    public HomeFragment() {
        // The map is created once per fragment instance and only emptied afterwards, so views
        // being rebuilt do not reallocate it.
        profileViews = new SparseArray<>();
    }

    @Override
    public void notifyListeners() {
        // Parent listeners are notified first. Then each FragmentAware in the inherited
        // profileListeners list, including the PauseScreenFragment added in initListeners,
        // receives this fragment.
        super.notifyListeners();
        for (FragmentAware fa : profileListeners) {
            fa.setFragment(this);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Adds one PauseScreenFragment to the inherited list on top of whatever the parent's
        // initListeners prepares. notifyListeners later hands it this fragment.
        profileListeners.add(new PauseScreenFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        AppLog.logDebug(TAG, "onCreateView");
        // Drops header views bound to a previous view, because initProfileAvatars will bind fresh
        // ones to the new layout.
        profileViews.clear();

        Context ctx = getContext();
        if (ctx != null) {
            // Badge data is observed with the view lifecycle owner, so the observer goes away with
            // this view. Without a context nothing is observed and badges stay as they are.
            ProfileRepository.getProfileBadges(ctx).observe(getViewLifecycleOwner(), this::onProfileBadgesLoaded);
        }

        View fragView = inflater.inflate(R.layout.fragment_home, container, false);
        CircleSwipeRefreshLayout refreshLayout = ((CircleSwipeRefreshLayout) fragView.findViewById(R.id.swipeRefreshContainer));
        // A successful swipe refresh asks the repository to update profile badges. A failure is
        // only logged and leaves the UI unchanged.
        refreshLayout.setRefreshResultListener(new ResultCallback() {
            @Override
            public void onSuccess(String message) {
                // On successful refresh, update the profile badges
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    ProfileRepository.Companion.updateProfileBadges(activity);
                }
            }

            @Override
            public void onFailure(String message) {
                AppLog.logWarning(TAG, "Failed to swipe refresh: " + message);
            }
        });

        // The host activity is expected to be a HomeActivity; the cast throws if it is not.
        homeActionListener = (HomeActivity) getActivity();

        return fragView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing false only unregisters the current receiver and installs no new one.
        registerCacheReceiver(false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLog.logDebug(TAG, "onLowMemory()");
        // Marks the UI for a rebuild; the next onResume performs it through reanimateViews.
        shouldReanimate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logError(TAG, "onResume should reanimate? " + shouldReanimate);
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.RESUME_FRAGMENT_HOME, getContext());

        // Update hardware visibility status, and if should reanimate, do so
        reanimateViews();
        refreshHwVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.logDebug(TAG, "onViewCreated");
        // Avatars need both the activity and the view, because binding and loading use them. If
        // either is missing, neither the avatars nor the cache receiver are set up.
        if (getActivity() != null && getView() != null) {
            initProfileAvatars();
            registerCacheReceiver(true);
        } else {
            AppLog.logWarning(TAG, "activity or view are null, stop");
        }
    }

    /**
     * Initializes the Profile avatars shown on Home page.
     */
    private void initProfileAvatars() {
        // Iterates the cached profiles in cache order. That order sets each avatar's place and
        // therefore its angle on the circle.
        List<CircleProfile> profileList = CacheMediator.getInstance().getCachedProfiles();

        int place = 0;
        for (CircleProfile profile : profileList) {
            // Skipped profiles get no header views and no map entry, so later pid lookups for them
            // return null.
            if (shouldSkipProfile(profile)) {
                continue;
            }

            ProfileHeaderViews headerViews = new ProfileHeaderViews();
            headerViews.bind(getActivity(), getView(), profile);
            // The map is keyed by pid, so two profiles with the same pid would leave only the
            // later one's views in the map.
            profileViews.put(profile.getPidAsInt(), headerViews);

            ImageView avatar = headerViews.getProfileView();
            loadProfilePhoto(profile, avatar);

            //only move profile images on circle perimeter, skip home
            if (!profile.isHomeProfile()) {
                ValueAnimator animator = animateCircle(profile, avatar, place);
                animator.start();
                place++;
            }

            // Observers are attached 640 ms later, matching the circle animation's duration. Their
            // first callbacks, which reload the photo and reposition the badge, therefore come
            // after the sweep. The no-argument Handler posts to the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    registerProfileObservers(profile);
                }
            }, 640);
        }
    }

    /**
     * Builds, but does not start, an animation that moves the avatar around imgHomeProfile at a
     * fixed radius. It runs from the target angle plus 90 degrees down to the target angle. For
     * example, a target of 180 sweeps from 270 to 180 over 640 ms.
     */
    private ValueAnimator animateCircle(final CircleProfile profile, final ImageView avatar, int place) {
        int angle = (int) angleForPosition(place);
        int startAngle = 90 + angle;
        int endAngle = angle;

        int distToCenter = (int) getResources().getDimension(R.dimen.home_avatar_distToCenter);

        ValueAnimator animation = ValueAnimator.ofInt(startAngle, endAngle);
        AppLog.logDebug(TAG, "animateCircle, profile pid: " + profile.getPid() + " start angle: " + startAngle + " end angle: " + endAngle);
        animation.addUpdateListener(valueAnimatorCircle -> {
           int val = (Integer) valueAnimatorCircle.getAnimatedValue();

           // Each frame copies the avatar's current layout params and sets the circle fields, then
           // reassigns them. Assigning new params is what makes the layout re-place the avatar.
           ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(avatar.getLayoutParams());
            lp.circleAngle = val;
            lp.circleConstraint = R.id.imgHomeProfile;
            lp.circleRadius = distToCenter;
            avatar.setLayoutParams(lp);
        });
        animation.setDuration(640);
        animation.setInterpolator(new SineInterpolator());

        return animation;
    }

    /**
     * Spreads the perimeter avatars evenly, using the cached profile count minus two. With 6
     * cached profiles, realNumCircles is 4 and the interval is 90, so place 2 gets 180 degrees. A
     * result of zero gives an interval of 0, which puts every avatar at 0 degrees.
     */
    private static float angleForPosition(int place) {
        int realNumCircles = CacheMediator.getInstance().getCachedProfileCount() - 2;
        float interval = (realNumCircles == 0) ? 0 : (360f / realNumCircles);

        return place * interval;
    }

    /**
     * Determines if profile should be skipped from showing on Home page wheel.
     *
     * @param profile
     * @return
     */
    private boolean shouldSkipProfile(CircleProfile profile) {
        String pid = profile.getPid();
        switch (pid) {
            case "":
            case "1":
                //the "" profile is temp, skip it
                //"1" is pause target (we want to show but not here because that is not a person)
                AppLog.logDebug(TAG, "skipping unmanaged profile rotation");
                return true;
        }

        // The home profile is shown only when the cache reports paired hardware. Other profiles
        // reach this check only if their pid is not one of the two special cases above.
        boolean hasHW = CacheMediator.getInstance().hasHardware();
        if (profile.isHomeProfile() && !hasHW) {
            //don't show home profile icon unless intentionally paired
            AppLog.logDebug(TAG, "skipping home profile since nothing paired");
            return true;
        }

        return false;
    }

    /**
     * Registers listener for cache updated events.
     *
     * @param register true to register, false to unregister
     */
    private void registerCacheReceiver(boolean register) {
        AppLog.logDebug(TAG, "registerForAsyncUpdates mCacheUpdatedReceiver " + register);

        LocalBroadcastManager localBroadcastHelper = LocalBroadcastManager.getInstance(getContext());
        // Any existing receiver is unregistered first, so repeated calls never leave two receivers
        // listening. The field is then nulled, so a later call with false does nothing more.
        if (cacheUpdatedReceiver != null) {
            AppLog.logDebug(TAG, "unregister previous receiver");
            localBroadcastHelper.unregisterReceiver(cacheUpdatedReceiver);
        }
        cacheUpdatedReceiver = null;
        if (register) {
            cacheUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent arg1) {
                    AppLog.logDebug(TAG, "onReceive cache updated");
                    // Sets the flag before calling reanimateViews. If the rebuild cannot happen
                    // now, the flag survives and onResume tries again.
                    shouldReanimate = true;
                    reanimateViews();
                }
            };
            IntentFilter filter = new IntentFilter("com.telleria.circlehome.ACTION_NOTIFYCACHEUPDATED");
            localBroadcastHelper.registerReceiver(
                    cacheUpdatedReceiver,
                    filter);
        }
    }

    private void registerProfileObservers(CircleProfile profile) {
        //observe any changes to photo data
        int pid = profile.getPidAsInt();
        // Fetched before the view check. A profile without a map entry would pass null into the
        // observer lambdas below.
        ProfileHeaderViews headerViews = profileViews.get(pid);

        AppLog.logDebug(TAG, "registerViewObservers for profile " + profile);

        // These observers are owned by the view lifecycle, so they are removed when the view is
        // destroyed. If the view is already gone when this runs, nothing is registered.
        if (getView() == null) {
            return;
        }
        profile.getLivePhotoData().observe(getViewLifecycleOwner(), photoData -> onPhotoUpdated(profile, headerViews, photoData));
        profile.getLiveNameData().observe(getViewLifecycleOwner(), name -> onNameUpdated(profile, headerViews, name));
        profile.getLiveStatusData().observe(getViewLifecycleOwner(), hasAwolDevice -> onStatusUpdated(profile, hasAwolDevice));
    }

    /**
     * Reloads the image through Glide from the profile's stored data; the photoData argument is
     * not read.
     */
    private void onPhotoUpdated(CircleProfile profile, ProfileHeaderViews headerViews, byte[] photoData) {
        AppLog.logError(TAG, "photo updated for pid " + profile.getPid());
        loadProfilePhoto(profile, headerViews.getProfileView());
    }

    /**
     * Reloads the photo, which also rebuilds the placeholder icon for the profile; the name
     * argument is not read.
     */
    private void onNameUpdated(CircleProfile profile, ProfileHeaderViews headerViews, String name) {
        AppLog.logError(TAG, "name updated for pid " + profile.getPid());
        loadProfilePhoto(profile, headerViews.getProfileView());
    }

    /**
     * Reads the awol state again from the profile after a delay rather than using hasAwolDevice
     * directly.
     */
    private void onStatusUpdated(CircleProfile profile, Boolean hasAwolDevice) {
        AppLog.logError(TAG, "status updated for pid " + profile.getPid() + " hasAwolDevice: " + hasAwolDevice);
        scheduleAwolAnimation(profile);
    }

    /**
     * Animates awol devices with a little delay because of other ui animations, like {@link UiHelper#positionAvatar(ProfileHeaderViews, View, float, Context)} happening.
     * @param profile
     */
    private void scheduleAwolAnimation(CircleProfile profile) {
        // Waits the same 640 ms used by the circle animation, so the badge is repositioned after
        // the sweep.
        new Handler().postDelayed(() -> animateAwolBadge(profile),640);
    }

    private void animateAwolBadge(CircleProfile profile) {
        int pid = profile.getPidAsInt();
        // Unlike applyBadgeDrawable, this method does not check for a missing map entry before
        // using the header views.
        ProfileHeaderViews headerViews = profileViews.get(pid);
        ImageView badgeView = headerViews.getFilterView();
        ImageView vpnView = headerViews.getVpnStatusView();
        boolean hasAwolDevice = profile.getAwolDeviceStatus();
        // The VPN status icon is shown only while the profile reports an awol device.
        vpnView.setVisibility(hasAwolDevice ? View.VISIBLE : View.GONE);
        //move badge a little out if there is a vpn status
        float angle = hasAwolDevice ? 75 : 45;

        UiHelper.positionAvatar(headerViews, badgeView, angle, getContext());
    }

    /**
     * NOTE use {@link #animateAwolBadge(CircleProfile)} or {@link #scheduleAwolAnimation(CircleProfile)}} if you need to
     * @param profile
     */
    private void applyBadgeDrawable(CircleProfile profile) {
        int pid = profile.getPidAsInt();
        // A value of -1 means no badge; any other value is used as a background drawable resource
        // id.
        int badgeResId = profile.getBadgeDrawable();
        ProfileHeaderViews headerViews = profileViews.get(pid);
        // Profiles that were skipped, or badges that arrive before the avatars are bound, have no
        // header views and are ignored here.
        if (headerViews == null) {
            return;
        }
        ImageView badgeView = headerViews.getFilterView();
        if (badgeResId == -1) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBackgroundResource(badgeResId);
        }
    }

    /**
     * Reanimates the {@link HomeFragment} views if data has been modified.
     */
    private void reanimateViews() {
        // The flag is cleared only after a successful rebuild. When the activity reports a
        // fragment id other than 1, the flag stays set for a later attempt.
        if ( shouldReanimate ) {
            try {
                // Make sure we are still on the home screen
                HomeActivity activity = (HomeActivity) getActivity();
                if ( activity.getCurrentFragmentId() == 1) {
                    activity.recreateProfilePhotosFragment();
                    shouldReanimate = false;
                }
            } catch (Exception e) {
                AppLog.logDebugWithThrowable(TAG, "Exception while reanimating views", e);
                shouldReanimate = true;
            }
        }
    }

    private void updateHwUi(Context ctx, CacheMediator cache) {
        AppLog.logError(TAG, "updateUI");

        HWInfo hwInfo = cache.getHwInfo();
        // Without hardware info, the setup banner path runs and no online observer or query is
        // started.
        if (hwInfo == null) {
            //no hw paired
            showHardwareSetupOption(ctx);
        } else {
            //observe to update ui on change
            hwInfo.getLiveDataIsOnline().observe(this, isOnline -> onHwOnlineChanged(ctx, cache, isOnline));

            //force query to refresh status
            queryHwOnline(ctx, hwInfo);
        }

        //show account limited banner with upsell
        boolean limitedSub = SubscriptionManager.isAccountLimited(ctx);
        // The limited-account banner is shown only when SubscriptionManager reports a limited
        // account. Its click starts the subscription flow.
        accountLapsedContainer.setVisibility(limitedSub ? View.VISIBLE : View.GONE);

        accountLapsedContainer.setOnClickListener(v -> onOffersClick(ctx, v));

        //Show double sub warning
        boolean hasDoubleSub = SubscriptionManager.hasMultipleActiveSubs(ctx);
        AppLog.logDebug(TAG, "updateUi: hasDoubleSubs: " + hasDoubleSub);
        // The multiple-subscriptions banner follows hasMultipleActiveSubs. Its click opens the
        // subscriptions section.
        doubleSubsContainer.setVisibility(hasDoubleSub ? View.VISIBLE : View.GONE);
        doubleSubsContainer.setOnClickListener(view -> onDoubleSubsClick(ctx, view));
    }

    private void onHwOnlineChanged(Context ctx, CacheMediator cache, Boolean isOnline) {
        AppLog.logError(TAG, "hwInfo onChanged isOnline?=" + isOnline);

        // Reads the hardware info again from the cache instead of using the isOnline value, so the
        // UI reflects the cache's current object.
        HWInfo hwInfo = cache.getHwInfo();
        handleHwPairedUI(ctx, cache, hwInfo);
    }

    private void queryHwOnline(Context ctx, HWInfo hwInfo) {
        AppLog.logDebug(TAG, "queryHwIsOnline");
        CircleMediator.queryHardwareIsOnline(ctx, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                AppLog.logError(TAG, "queryHwIsOnline onSuccess " + result);
            }

            @Override
            public void onError(Throwable t) {
                AppLog.logErrorWithThrowable(TAG, "queryHwIsOnline onFailure ", t);
            }
        }, hwInfo.getCUUID());
    }

    private void handleHwPairedUI(Context ctx, CacheMediator cache, HWInfo hwInfo) {
        AppLog.logError(TAG,"handleHwPairedUI");

        // Resets the home icon and its click listener before choosing a state, because
        // showHardwareSetupOption may have cleared the listener earlier.
        Resources res = ctx.getResources();

        //use app colored home icon
        showHomeProfileIcon(res);

        initHomeProfileClickListener(ctx, cache);

        //hide hw setup container
        hideHwSetupContainer();

        // Offline takes precedence. A device that is both offline and disabled shows the offline
        // banner. Only an online, enabled device hides the status banner.
        boolean isOffline = !hwInfo.getIsOnline();
        boolean isDisabled = !hwInfo.getEnabled();
        if (isOffline) {
            showHardwareOffline(ctx, res);
        } else if (isDisabled) {
            showHardwareDisabled(hwInfo);
        } else {
            //hw online
            showHwStatusContainer(false);
        }
    }

    private void hideHwSetupContainer() {
        AppLog.logError(TAG,"hideHwSetupContainer");
        homebaseContainer.setVisibility(View.GONE);
    }

    private void initDefaultClickListeners(Context ctx) {
        AppLog.logError(TAG, "initDefaultClickListeners");
        // Add click listeners
        homebaseContainer.setOnClickListener(this::onHomebaseClick);
        homebaseStatusContainer.setOnClickListener(this::onStatusClick);
        ImageView exit = rootView.findViewById(R.id.imgExit);
        exit.setOnClickListener(view -> onHomebaseExitClick(ctx, view));
        ImageView statusExit = rootView.findViewById(R.id.imgOfflineExit);
        statusExit.setOnClickListener(view -> onStatusExitClick(ctx, view));
    }

    private void initHomeProfileClickListener(Context ctx, CacheMediator cache) {
        AppLog.logError(TAG, "initHomeProfileClickListener");
        // Add click listener for profile
        homeProfileImage.setOnClickListener(view -> onHomeProfileClick(cache, ctx, view));
    }

    private void initViews(Context ctx) {
        AppLog.logError(TAG, "initViews");
        // Find view widgets
        homeProfileImage = rootView.findViewById(R.id.imgHomeProfile);
        String transitionName = ctx.getString(R.string.home_profile_transition);
        // Gives the home image the shared transition name from resources, for transitions into the
        // profile screen.
        homeProfileImage.setTransitionName(transitionName);

        homebaseContainer = rootView.findViewById(R.id.container_homebase);
        homebaseStatusContainer = rootView.findViewById(R.id.container_homebasestatus);
        accountLapsedContainer = rootView.findViewById(R.id.container_accountLapsed);
        doubleSubsContainer = rootView.findViewById(R.id.container_doubleSubs);

        statusText = homebaseStatusContainer.findViewById(R.id.txtHomeBaseStatus);
        offlineIcon = homebaseStatusContainer.findViewById(R.id.imgHomeBaseOffline);

        //set banner sttyling
        homebaseStatusContainer.setBackgroundResource(R.drawable.ripple_hwbanner);
        statusText.setTextColor(ContextCompat.getColor(ctx, R.color.white));

        offlineIcon.setImageResource(R.drawable.hw_homedevice);
        offlineIcon.setPadding(0,0,0,0);
    }

    private void onHomebaseClick(View view) {
        if (homeActionListener != null) {
            homeActionListener.onAccept();
        }
    }

    private void onStatusClick(View view) {
        if (homeActionListener != null) {
            homeActionListener.onDismiss();
        }
    }

    private void onHomebaseExitClick(Context ctx, View view) {
        // User asked to hide banner
        homebaseContainer.setVisibility(View.GONE);
        // Store hide preference
        SecureStore db = CircleMediaDatabase.get(ctx);
        // Saves the dismissal as the string "true". showHardwareSetupOption compares it
        // case-insensitively and keeps the setup banner hidden afterwards.
        db.storeValue("hideHomeHWBanner", "true");
    }

    private void onStatusExitClick(Context ctx, View view) {
        // User asked to hide banner
        homebaseStatusContainer.setVisibility(View.GONE);
        // Store hide preference
        SecureStore db = CircleMediaDatabase.get(ctx);
        // showHwStatusContainer reads this key with a default of "false". Once stored, the status
        // banner stays hidden even when showing is requested.
        db.storeValue("hideHomeHWStatusBanner", "true");
    }

    private void onHomeProfileClick(CacheMediator cache, Context ctx, View view) {
        if (getActivity() == null) {
            //fragment is destroyed, ignore the click
            AppLog.logDebug(TAG, "onClick ignoring. null activity");
            return;
        }

        // User pressed profile image
        CircleProfile home = cache
                .getCachedProfile(
                        "0");
        CircleProfile.setEditableInstance(home, ctx);

        Intent intent = new Intent();
        intent.setClass(ctx, ProfileActivity.class);
        // The click context is the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context. SINGLE_TOP
        // avoids stacking a second copy that is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    private void onProfileBadgesLoaded(List profileBadgeItems) {
        AppLog.logDebug(TAG, "getProfileBadgeData: profileBadgeItems: " + profileBadgeItems);
        applyProfileBadges(profileBadgeItems);
    }

    private void applyProfileBadges(List<ProfileBadgeItem> profileBadgeItems) {
        CacheMediator cache = CacheMediator.getInstance();

        // Update profile icons on UI once profile badge data is loaded
        for (ProfileBadgeItem item : profileBadgeItems) {
            // Badge items whose pid is not in the cache are skipped. Matching profiles get their
            // primary badge stored before the drawable is applied.
            CircleProfile cachedProfile = cache.getCachedProfile(String.valueOf(item.getPid()), false);
            if (cachedProfile != null) {
                cachedProfile.setBadge(item.getPrimaryBadge());
                //don't animate immediately in case other animations are in flight
                scheduleBadgeUpdate(cachedProfile);
            }
        }

    }

    /**
     * Animates apply badges with a little delay because of other ui animations, like {@link UiHelper#positionAvatar(ProfileHeaderViews, View, float, Context)} happening.
     * @param cachedProfile
     */
    private void scheduleBadgeUpdate(CircleProfile cachedProfile) {
        // Waits 640 ms so the badge is applied after the circle animation has placed the avatars.
        new Handler().postDelayed(() -> applyBadgeDrawable(cachedProfile),640);
    }

    /*
     * Show homebase permanent status - shows a critical alert type screen if hardware
     * is offline, or a non-critical alert if hardware is disabled
     */
    private void showHwStatusContainer(boolean shouldShow) {
        AppLog.logError(TAG, "showHwStatusContainer");

        Context ctx = getContext();
        boolean dismissed = false;
        if (ctx != null) {
            SecureStore db = CircleMediaDatabase.get(ctx);
            //if past dismissive tap, honor and hide
            dismissed = "true".equals(db.getValue("hideHomeHWStatusBanner",
                    "false"));
        }
        // Visible only when showing is requested and the banner was not dismissed. shouldShow true
        // with a stored dismissal gives GONE, and shouldShow false always gives GONE.
        int vis = shouldShow && !dismissed ? View.VISIBLE : View.GONE;
        homebaseStatusContainer.setVisibility(vis);
    }

    protected void showHardwareOffline(Context ctx, Resources res) {
        AppLog.logError(TAG,"showHardwareOffline");

        showHwStatusContainer(true);
        statusText.setText(R.string.hw_offline_msg);
        statusText.setTextColor(ContextCompat.getColor(ctx, R.color.white));

        offlineIcon.setImageResource(R.drawable.hw_homedevice_error);
        // Swaps the home image background to the error variant. showHomeProfileIcon, which runs
        // earlier in handleHwPairedUI, sets the normal background.
        homeProfileImage.setBackgroundResource(R.drawable.pausetransition_home_error);
    }

    private void showHardwareDisabled(HWInfo hwInfo) {
        AppLog.logError(TAG, "showHardwareDisabled");

        showHwStatusContainer(true);
        offlineIcon.setImageResource(R.drawable.ic_hw_disabled);
        statusText.setText(R.string.hw_msg_disabled);
        String cuuid = hwInfo.getCUUID();
        // Replaces the default status-click listener, so a tap on the disabled banner opens the
        // enable dialog for this device's CUUID instead.
        homebaseStatusContainer.setOnClickListener(view -> onDisabledBannerClick(cuuid, view));
    }

    private void onDisabledBannerClick(String cuuid, View view) {
        showEnableDialog( cuuid);
    }

    /**
     * Shows prompts for enabling paused hardware.
     *
     * @param cuuid
     */
    private void showEnableDialog(String cuuid) {
        // The positive button starts enabling the device. Cancel only dismisses the dialog.
        DialogInterface.OnClickListener onPositive = (dialog, which) -> onEnableConfirmed(cuuid, dialog, which);
        AlertDialogHelper.showAlertWithButtons(getActivity(), R.string.alerthomebase_disabled_title,
                R.string.alerthomebase_disabled_msg, R.string.enable, R.string.cancel,
                onPositive, HomeFragment::onDialogCancel);
    }

    private void onEnableConfirmed(String cuuid, DialogInterface dialog, int which) {
        // The true argument is passed together with the device CUUID. The callback receives the
        // task's Boolean result once the queue runner executes it for the host activity.
        Task<Boolean> task = new DisableHardwareTask(cuuid, true);
        task.setCallback(isDisabled -> onPurchaseConfirmed(isDisabled));
        FragmentTaskRunner taskRunner = new QueueTaskRunner();
        taskRunner.addTask(task);
        taskRunner.executeForActivity((HomeActivity) getActivity());
    }

    private void onPurchaseConfirmed(Boolean isDisabled) {
        // A true result rebuilds the profile photos fragment through the activity so the banner
        // reflects the new hardware state. A false result changes nothing.
        if (isDisabled) {
            //hwInfo has updated, simply refresh UI to hide banner
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                activity.recreateProfilePhotosFragment();
            }
        }
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Updates home UI that entices user to setup hardware.
     */
    private void showHardwareSetupOption(Context ctx) {
        AppLog.logDebug(TAG, "showHardwareSetupOption");

        //clear click listener and set padding that aligns with status bar
        homeProfileImage.setOnClickListener(null);
        // The icon has no click action in this state, so it is also removed from accessibility.
        homeProfileImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        Resources res = ctx.getResources();
        int paddingDimenResId = R.dimen.branded_home_pad;
        int padding = (int) res.getDimension(paddingDimenResId);
        AppLog.logError(TAG, "padding=" + padding + ", paddingDimenResId=" + paddingDimenResId);
        homeProfileImage.setPadding(padding, padding, padding, padding);

        SecureStore ds = CircleMediaDatabase.get(ctx);
        String hideHwBanner = ds.getValue("hideHomeHWBanner");
        // Any casing of "true" counts as dismissed. A missing value shows the setup banner.
        if ("true".equalsIgnoreCase(hideHwBanner)) {
            //hardware setup has been dismissed, hide banner
            AppLog.logDebug(TAG, "hide hw banner, dismissed");
            homebaseContainer.setVisibility(View.GONE);
        } else {
            homebaseContainer.setVisibility(View.VISIBLE);
        }
        //NOTE always hide status
        homebaseStatusContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the Home profile avatar. When hw is Offline the avatar is
     * special red background, but normally a "colored rings" background
     *
     * @param res
     */
    private void showHomeProfileIcon(Resources res) {
        AppLog.logError(TAG, "showHomeProfileIcon");

        homeProfileImage.setBackgroundResource(R.drawable.pausetransition_home);
        homeProfileImage.setImageResource(R.drawable.ic_home_white);
        int pad = res.getDimensionPixelSize(R.dimen.home_icon_pad);
        homeProfileImage.setPadding(pad, pad, pad, pad);
    }

    /**
     * Update hardware visibility status and ui
     */
    private void refreshHwVisibility() {
        AppLog.logDebug(TAG, "setVisibilityForHW");

        // Use the application context from here on
        Context fragCtx = getContext();
        if (fragCtx == null) {
            AppLog.logWarning(TAG, "null fragCtx");
            return;
        }
        // From here on the application context is used. Click lambdas created in this refresh
        // capture it, and it outlives the fragment's host activity.
        final Context ctx = fragCtx.getApplicationContext();
        if (ctx.getResources() == null) {
            AppLog.logWarning(TAG, "null res");
            return;
        }
        rootView = getView();
        if (rootView == null) {
            //fragment not ready
            AppLog.logWarning(TAG, "null rootView");
            return;
        }

        // Finding views must come before setting listeners and updating the UI, because both use
        // the fields initViews assigns from rootView.
        initViews(ctx);
        initDefaultClickListeners(ctx);
        CacheMediator cache = CacheMediator.getInstance();

        updateHwUi(ctx, cache);
    }

    private static void onOffersClick(Context context, View v) {
        SubscriptionManager.startSubFlow(context, HomeActivity.class);
        //log event about account limited state
        AppEventLogger.INSTANCE.trackLapsedBannerTapped(context, "Viewed offers");
    }

    private void onDoubleSubsClick(Context context, View v) {
        openDoubleSubsPage(context);
    }

    /**
     * Opens subscriptions fragment and logs an event the first time per installation.
     *
     * @param context
     */
    private void openDoubleSubsPage(Context context) {
        HomeActivity activity = (HomeActivity) getActivity();
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        Bundle args = new Bundle();
        // Section number 5 is placed in the arguments and also passed to switchFragment. Both use
        // the same value.
        args.putInt("section_number", 5);
        fragment.setArguments(args);
        activity.switchFragment(5, fragment);

        SecureStore db = CircleMediaDatabase.get(context);
        // The event is logged only while the key is absent. Storing "true" afterwards means later
        // visits skip the logging.
        if (db.getValue("hasWarnedDoubleSubs") == null) {
            //first viewing
            //log that user saw a warning
            AppEventLogger.INSTANCE.trackWarnedAboutOverlappingSubscription(context);
            //store so we don't log it again
            db.storeValue("hasWarnedDoubleSubs", "true");
        }
    }

    private void loadProfilePhoto(CircleProfile profile, ImageView profileView) {
        // The same size is used for the placeholder icon and for Glide's override, so the
        // placeholder and the loaded photo occupy the same square. The result is circle-cropped
        // and cross-faded in.
        int plcSz = (int) getResources().getDimension(R.dimen.home_avatar_h);
        Drawable placeholder = UiHelper.getProfileIcon(profileView.getContext(), profile, plcSz);
        Glide
                .with(profileView)
                .load(profile.getPhotoData())
                .placeholder(placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(false)
                .override(plcSz)
                .circleCrop()
                .into(profileView);
    }
}
