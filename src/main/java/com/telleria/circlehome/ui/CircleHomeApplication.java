/*
 * Sets up process-wide state once at startup and offers static helpers that activities call later.
 * onCreate builds the dependency-injection component, sets up notification, feature, analytics,
 * crash, database and broadcast-receiver plumbing, and fills static fields that other code reads.
 * Remote config works as an asynchronous chain: settings are applied, then fetched and activated,
 * and only then does updateRemoteFeatures overwrite the local feature flags. The static
 * cacheMediator is shared app-wide. When it is missing or invalid, onActivityResumed calls
 * restoreCache, which reloads it from circle_cache.bin and re-selects the profile and device being
 * edited.
 */
package com.telleria.circlehome.ui;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;

import app.di.BedTimeModule;
import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.logic.CrashHandler;
import com.telleria.circlehome.logic.KochavaEventLogger;
import com.telleria.circlehome.logic.ScreenOffReceiver;
import com.telleria.circlehome.logic.StartupReceiver;
import com.telleria.circlehome.logic.UserBackgroundReceiver;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.logic.features.VPNFeatureManager;
import com.telleria.circlehome.model.AbsSerializable;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.FeatureInfo;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.net.NetworkHelper;
import com.telleria.circlehome.utils.AppLifecycleObserver;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.FeatureDefaults;
import com.telleria.circlehome.utils.FeatureHelper;
import com.telleria.circlehome.utils.LocaleUtils;
import com.telleria.circlehome.utils.MapLogger;
import com.telleria.circlehome.utils.StrictModePolicies;
import com.telleria.circlehome.utils.SubscriptionTrialUtils;
import com.telleria.circlehome.utils.TimeZoneUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import data.DataModule;
import di.AppComponent;
import di.ApplicationModule;
import di.ContextModule;
import di.CoreModule;
import di.DaggerAppComponent;
import logging.Logger;
import logging.LogHelper;
import app.network.NetworkUtils;
import repository.RepositoryModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CircleHomeApplication extends Application implements Configuration.Provider {
    private static final String LOG_TAG = CircleHomeApplication.class.getCanonicalName();
    /**
     * Null until onCreate assigns it. Static helpers and registerAsyncUpdateReceiver use it, so
     * anything reading it must run after that assignment.
     */
    public static Context appContext = null;
    /**
     * Starts as an empty CacheMediator. restoreCache swaps in the instance read from disk when
     * that instance is valid, so callers should read this field again rather than keep an old
     * reference.
     */
    public static CacheMediator cacheMediator = new CacheMediator();
    /**
     * Captured once, when the class is initialized. onCreate derives timeZoneString from its ID.
     */
    public static TimeZone defaultTimeZone = TimeZone.getDefault();
    /**
     * Stays null until onCreate fills it through TimeZoneUtils.
     */
    public static String timeZoneString = null;
    private BroadcastReceiver screenOffReceiver;
    /**
     * Null until onCreate builds it, so getAppComponent returns null if it is called before then.
     */
    private AppComponent appComponent;
    private AppLifecycleObserver lifecycleObserver;

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Protected, so a subclass can return a different component. Every module here gets either
     * this Application or its application context.
     */
    protected AppComponent buildAppComponent() {
        Context applicationContext = getApplicationContext();
        return DaggerAppComponent.builder()
                .contextModule(new ContextModule(applicationContext))
                .applicationModule(new ApplicationModule(this))
                .dataModule(new DataModule(this))
                .repositoryModule(new RepositoryModule(this))
                .bedTimeModule(new BedTimeModule(this))
                .coreModule(new CoreModule())
                .build();
    }

    /** WorkManager starts on demand from this configuration, for the app's own process. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Attaches the observer to the lifecycle of the whole process rather than to a single
        // activity. getLifecycleObserver makes sure only one instance is created.
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(getLifecycleObserver());
        appComponent = buildAppComponent();
        LogHelper.startExternalLogger(this);

        StrictModePolicies.INSTANCE.disablePolicies();

        NetworkUtils.initTrustedHosts();

        createNotificationChannel2();

        Context applicationContext = getApplicationContext();
        // This assignment must come before the FeatureRegistry calls and
        // registerAsyncUpdateReceiver, which all pass appContext.
        appContext = applicationContext;
        FeatureRegistry.registerFeatureStartReceivers(appContext);
        FeatureRegistry.initFeatures();

        // Writes the Firebase flag from the subscription state just before the check below reads
        // it, so analytics starts only when that check allows it.
        updateFirebaseFeatureState();
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.FIREBASE, true)) {
            FirebaseAnalytics.getInstance(getApplicationContext());
        }

        installCrashHandler();
        Logger.setLevel(5);
        final CircleMediaDatabase database = CircleMediaDatabase.get(applicationContext);
        database.initialize(applicationContext);
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // 43200 seconds is 12 hours, the minimum time between two fetches from the remote-config
        // service.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200L)
                .build();
        // The chain is: settings applied, then onRemoteConfigInitialized, then fetchAndActivate,
        // then onRemoteConfigFetched, then updateRemoteFeatures. Remote flags therefore land some
        // time after onCreate returns. Only success listeners are attached, so if either step
        // fails the flags keep their local values.
        config.setConfigSettingsAsync(settings)
                .addOnSuccessListener(unused -> onRemoteConfigInitialized(config, applicationContext, unused));
        NetworkHelper.bindWifi(appContext, false);
        CircleUtils.logBuildConfiguration();
        CircleUtils.onNoOpInit(applicationContext);
        AppIntegrations.resetCache(applicationContext);
        PlatformIconMap.initIcons(getApplicationContext());
        TimeZoneUtils.initTimeZone();
        // Uses whatever defaultTimeZone holds once initTimeZone has run. The debug log just below
        // records both the ID and the derived string.
        CircleHomeApplication.timeZoneString = TimeZoneUtils.getTimeZoneString(CircleHomeApplication.defaultTimeZone.getID());
        AppLog.logDebug(LOG_TAG, "onCreate() Current timezone id=" + CircleHomeApplication.defaultTimeZone.getID() + ", tzstring=" + CircleHomeApplication.timeZoneString);
        KochavaEventLogger.setRegistered(false);
        initDefaultHosts(this);
        AppLog.logDebug(LOG_TAG, "CircleHomeApplication init default hosts");
        CircleUtils.switchToProdEnvironment(getApplicationContext());
        // Must run before loadConstants, which reads Constants.optionCount and
        // Constants.rewardLabels.
        Constants.initialize(applicationContext);
        loadConstants(applicationContext);
        // Receivers are registered near the end of onCreate, after appContext and the constants
        // are ready.
        registerAsyncUpdateReceiver();
        registerScreenOffReceiver();
        registerUserChangeReceiver();
        AppIntegrations.startKochavaTracker(applicationContext);
        AppIntegrations.clearSession(applicationContext);
    }

    private void updateFirebaseFeatureState() {
        // Firebase is enabled exactly when the subscription is not disabled. For example, a
        // disabled subscription stores false.
        FeatureRegistry.setFeatureEnabled(getApplicationContext(), Constants.FEATURE.FIREBASE, !SubscriptionTrialUtils.isSubscriptionDisabled());
    }

    private void createNotificationChannel2() {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name is the package name and the ID is fixed. Calling this on every
            // launch does no harm: for an ID that already exists, Android keeps the importance the
            // user chose instead of resetting it to HIGH.
            CharSequence name = getPackageName();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("com.telleria.notification.general", name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The synchronized lazy creation gives at most one observer per Application, even if two
     * threads call this at once.
     */
    private synchronized AppLifecycleObserver getLifecycleObserver() {
        if (lifecycleObserver == null) {
            lifecycleObserver = new AppLifecycleObserver(getApplicationContext());
        }
        return lifecycleObserver;

    }

    /**
     * Returns Locale.toString() of the locale from LocaleUtils, so a French-Canada locale yields
     * "fr_CA". A null locale falls back to "en_US".
     */
    public static String getLocaleString(Context context) {
        Locale locale = LocaleUtils.getLocale(context);
        if (locale == null) {
            // No locale for some reason
            AppLog.logWarning(LOG_TAG, "getLocale locale null, return default fw");
            return "en_US";
        }
        String retVal = locale.toString();
        AppLog.logDebug(LOG_TAG, "getLocale retval: " + retVal);
        return retVal;
    }


    /**
     * The only work done here is the AppIntegrations initialization call below.
     */
    public static void initDefaultHosts(Application application) {
        AppIntegrations.initializeIntercom(application);
    }

    /**
     * Precondition: Constants.rewardLabels must already be non-null, because its current length
     * sets how many reward labels are made. For example, a 5-entry array is replaced by 5 newly
     * generated labels starting at 0. Time-limit labels are made for Constants.optionCount options
     * starting at 0.
     */
    public static void loadConstants(Context context) {
        Constants.labels = UiHelper.generateTimeLimitValues(context, 0, Constants.optionCount);
        Constants.rewardLabels = UiHelper.generateRewardValues(context, 0, Constants.rewardLabels.length);

    }

    /**
     * Last step of the remote-config chain. It runs only after fetchAndActivate succeeds, then
     * copies the activated values into the feature stores.
     */
    private void onRemoteConfigFetched(Context context, Boolean aBoolean) {
        AppLog.logError(LOG_TAG, "remoteconfig fetchAndActivate done");
        updateRemoteFeatures(context);
    }

    /**
     * Second step of the chain. The appContext parameter hides the static field and carries the
     * context captured in onCreate.
     */
    private void onRemoteConfigInitialized(final FirebaseRemoteConfig config, final Context appContext, Void aVoid) {
        AppLog.logError(LOG_TAG, "remoteconfig initialized");
        config.fetchAndActivate().addOnSuccessListener(aBoolean -> onRemoteConfigFetched(appContext, aBoolean));
    }

    private void installCrashHandler() {
        // Reads the handler installed before this one and passes it to CrashHandler, which then
        // becomes the default for every thread.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defaultHandler, getApplicationContext()));
    }

    private void registerAsyncUpdateReceiver() {
        AppLog.logDebug(LOG_TAG, "registerForAsyncUpdates");
        // Build up the filter ready for registration
        final StartupReceiver receiver = new StartupReceiver();
        final IntentFilter mCircleFilter = new IntentFilter();
        mCircleFilter.addAction("com.telleria.circlehome.ACTION_ASYNCUPDATE_READY");
        // finally register the receiver
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, mCircleFilter);
    }

    public static void registerForPushNotifications(Context context) {
        // Push registration here always leaves the push check enabled.
        registerPushReceivers(context, false);
    }

    public static void registerPushReceivers(Context context, boolean disablePushCheck) {

        // Both start attempts share one extras bundle carrying the disablePushCheck flag. The
        // second attempt runs whatever the first one returned.
        final Bundle extras = new Bundle();
        extras.putBoolean("com.telleria.circlehome.DISABLE_PUSH_CHECK", disablePushCheck);
        boolean startedFirebaseReceiver = FeatureHelper.startFeatureWithExtras(context,
                "com.telleria.circlehome.ACTION_REGISTER_FIREBASE_PARENT", extras);
        AppLog.logDebug(LOG_TAG, "registerForPushNotifications firebase receiver registered? " + startedFirebaseReceiver);
        boolean startedPushyReceiver = FeatureHelper.startFeatureWithExtras(context,
                "com.telleria.circlehome.ACTION_REGISTER_PUSHY_PARENT", extras);
        AppLog.logDebug(LOG_TAG, "registerForPushNotifications pushy receiver registered? " + startedPushyReceiver);
    }

    private void registerUserChangeReceiver() {
        AppLog.logDebug(LOG_TAG, "Registering user change");
        UserBackgroundReceiver userBackgroundReceiver = new UserBackgroundReceiver();
        IntentFilter userChangedFilter = new IntentFilter(Intent.ACTION_USER_BACKGROUND);
        // Registered on the Application, so it lasts as long as the process.
        // ACTION_USER_BACKGROUND arrives when this device user is switched to the background.
        registerReceiver(userBackgroundReceiver, userChangedFilter);
    }

    public static void restoreCache(Context c) {
        if (cacheMediator != null && cacheMediator.isValid()) {
            AppLog.logDebug(LOG_TAG, "restoreCache skipping, cache is valid");
        }
        // restoreInstanceFromFile may return null. The null-and-isValid check below then falls
        // through to the "not restored" branch and leaves cacheMediator unchanged.
        CacheMediator cm = (CacheMediator) AbsSerializable.restoreInstanceFromFile(c, "circle_cache.bin");
        if (cm != null && cm.isValid()) {
            AppLog.logDebug(LOG_TAG, "restoreCache Cache restored");
            // Replaces the static cache first, so that restoring photos and pruning deleted
            // profiles act on the live instance.
            cacheMediator = cm;
            cm.restorePhotos();
            cacheMediator.removeDeletedProfiles();
            MapLogger.traceEnd("restoreCache");

            // The saved editable profile and device are looked up again by pid or uid, so the
            // editable instance is whatever the cache now holds. Deleted or removed ones are
            // dropped. If a lookup returns null, no editable instance is set.
            CircleProfile restoredProfile = cacheMediator.getProfileToRestore();
            DeviceInfo restoredDevice = cacheMediator.getDeviceToRestore();
            if (restoredProfile != null) {
                AppLog.logDebug(LOG_TAG, "Trying to lookup profile=" + restoredProfile
                        + " w/pid=" + restoredProfile.getPid()
                        + " w/name=" + restoredProfile.getName()
                        + ", dev=" + restoredDevice);
                if (!restoredProfile.isDeleted()) {
                    restoredProfile = cacheMediator.getCachedProfile(restoredProfile.getPid());
                } else {
                    AppLog.logDebug(LOG_TAG, "restoreCache: not restoring deleted singleton profile");
                    restoredProfile = null;
                }
            }
            if (restoredDevice != null) {
                if (!restoredDevice.isRemoved()) {
                    restoredDevice = cacheMediator.getCachedDevice(restoredDevice.getUid());
                } else {
                    AppLog.logDebug(LOG_TAG, "restoreCache: not restoring deleted singleton device");
                    restoredDevice = null;
                }
            }
            if (restoredProfile != null) {
                AppLog.logDebug(LOG_TAG, "restoreCache restoring editable profile=" + restoredProfile.getName());
                CircleProfile.setEditableInstance(restoredProfile, c);
            }
            if (restoredDevice != null) {
                AppLog.logDebug(LOG_TAG, "restoreCache restoring editable device=" + restoredDevice.getDisplayName());
                DeviceInfo.setEditableInstance(restoredDevice, c);
            }
        } else {
            AppLog.logDebug(LOG_TAG, "restoreCache Cache not restored - invalid");
        }


    }

    /**
     * Called by every loading-capable activity when it has resumed. After the process was
     * restarted the in-memory cache is empty, so it is read back from circle_cache.bin.
     */
    public static void onActivityResumed(Context context) {
        // Restores only when there is no valid in-memory cache, so a live cache is never
        // overwritten from disk.
        if (cacheMediator == null || !cacheMediator.isValid()) {
            restoreCache(context);
        }
    }

    /**
     * Uses Java serialization to write obj to bytes, then encodes them with Base64.DEFAULT, which
     * wraps lines and ends with a newline. obj must be non-null because getClass is called. Any
     * IOException, including NotSerializableException for an unserializable object graph, is
     * logged and returns null.
     */
    public static String serializeToBase64(Serializable obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String result = null;
        try {
            AppLog.logDebug(LOG_TAG, "tryToSerialize obj class=" + obj.getClass().getCanonicalName());
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            byte[] bytes = baos.toByteArray();
            baos.close();
            // A fresh buffer holds only the encoded text. b64 must be closed before toByteArray so
            // the final padding is flushed.
            baos = new ByteArrayOutputStream();
            Base64OutputStream b64 = new Base64OutputStream(baos, Base64.DEFAULT);
            b64.write(bytes);
            b64.close();
            baos.close();
            result = new String(baos.toByteArray());
        } catch (IOException e) {
            AppLog.logWarningWithThrowable(LOG_TAG, obj.getClass().getCanonicalName() + " IOException Error serializing object!", e);
            return null;
        }

        if (result.length() > 0) {
            AppLog.logDebug(LOG_TAG, obj.getClass().getCanonicalName() + " Created base 64 string encoding of cache len=" + result.length());
        } else {
            AppLog.logDebug(LOG_TAG, obj.getClass().getCanonicalName() + " Could not create valid base 64 encoding of obj. " + result);
        }
        return result;
    }

    private void updateRemoteFeatures(Context context) {
        Map<Constants.FeatureIdentity, Boolean> featureStates = FeatureDefaults.getFeatureStates();
        ArrayList<FeatureInfo> abFeatures = FeatureDefaults.getAbFeatures();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // For each feature in the local defaults, reads a remote boolean under the key's
        // toString(). A key that has no remote value and no remote default reads false, which
        // disables that feature.
        for (Map.Entry<Constants.FeatureIdentity, Boolean> entry : featureStates.entrySet()) {
            String feat = entry.getKey().toString();
            boolean remoteValue = config.getBoolean(feat);
            AppLog.logError(LOG_TAG, "updateRemoteFeatures feat " + feat + " remoteValue " + remoteValue);
            // Dispatches on the key's type: plain features go to FeatureRegistry, VPN features go
            // to VPNFeatureManager, and any other key type is only logged.
            if (entry.getKey() instanceof Constants.FEATURE) {
                FeatureRegistry.setFeatureEnabled(context, (Constants.FEATURE) entry.getKey(), remoteValue);
            } else if (entry.getKey() instanceof Constants.VPNFEATURE) {
                VPNFeatureManager vpnFeatureManager = VPNFeatureManager.getOrCreate(context);
                vpnFeatureManager.setFeatureEnabled((Constants.VPNFEATURE) entry.getKey(), remoteValue);
            } else {
                AppLog.logWarning(LOG_TAG, "updateRemoteFeatures incompatible feature found " + feat);
            }
        }
        // A/B features are stored as raw strings keyed by feature name, without parsing or
        // validation.
        for (FeatureInfo feat : abFeatures) {
            String featKey = feat.getName();
            String remoteACValue = config.getString(featKey);
            AppLog.logError(LOG_TAG, "updateAbFeature in database feat " + featKey + " remoteValue " + remoteACValue);
            FeatureRegistry.setAbFeatureValue(context, featKey, remoteACValue);
        }
    }

    protected void registerScreenOffReceiver() {
        AppLog.logDebug(LOG_TAG, "Registering screen off receiver");
        // ACTION_SCREEN_OFF is delivered only to receivers registered at runtime, so it is
        // registered here rather than in the manifest. The instance is kept in screenOffReceiver.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    @Override
    public void onLowMemory() {
        AppLog.logDebug(LOG_TAG, "onLowMemory");
        super.onLowMemory();
        // On low memory the only app-specific step is the CircleUtils cache notification.
        // onTrimMemory only logs the level.
        CircleUtils.notifyCacheUpdated(getApplicationContext());
    }

    @Override
    public void onTrimMemory(int level) {
        AppLog.logDebug(LOG_TAG, "onTrimMemory " + level);
        super.onTrimMemory(level);
    }
}
