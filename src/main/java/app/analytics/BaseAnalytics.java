package app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.storage.SecureStore;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.core.util.Validation;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAnalytics {

  private static final String TAG = "a5.a";

  /**
   * Falls back to "unknown" when the package can't be found, and reports the exception as a crash.
   */
  protected String getAppVersion(Context context) {
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      AppLog.logWarningWithThrowable(TAG, "Error getting app version from manifest ", e);
      CircleUtils.reportCrash(e);
      return "unknown";
    }
  }

  protected String getAppName(Context context) {
    // For example, versionName "4.2" gives "Circle App for Android v4.2".
    return "Circle App for Android v" + getAppVersion(context);
  }

  protected String getFirstMobileDeviceAddedDate(Context context) {
    SecureStore db = CircleMediaDatabase.get(context);
    return db.getValue("firstMobileDeviceAddedDate");
  }

  protected String getFirstProfileCreatedDate(Context context) {
    SecureStore db = CircleMediaDatabase.get(context);
    return db.getValue("firstProfileCreatedDate");
  }

  protected Map<String, Object> getDeviceAttributes(Context context) {
    Map<String, Object> map = new HashMap<>();
    CacheMediator cache = CacheMediator.getInstance();

    String appName = getAppName(context);
    String appVersion = getAppVersion(context);
    String deviceId = CircleIdentity.getCircleId(context);

    String deviceName = Build.MODEL;
    String osVersion = Build.VERSION.RELEASE;

    map.put("android_app_name",appName);
    map.put("app_device_platform","Android");
    map.put("android_app_version",appVersion);
    map.put("android_app_device_name",deviceName);
    map.put("android_os_version",osVersion);
    // The same Circle identity is sent under both device id keys.
    map.put("android_device_id",deviceId);
    map.put("circle_device_id",deviceId);
    map.put("is_admin",true);

    map.put("total_devices",cache.getCachedDevices().size());
    map.put("circle_go_devices",cache.getCircleGoDeviceCount());
    map.put("profiles_count",cache.getUserProfileCount());
    // Requires a cached profile with id "0"; its device count is reported as the home profile's.
    map.put("home_profile_devices",cache.getCachedProfile("0").getDeviceList().size());

    map.put("avg_total_timelimit",cache.getAvgTotalTimeLimit());
    map.put("avg_count_of_timelimits",cache.getAvgTimeLimitCount());
    map.put("avg_count_of_filters",cache.getAvgFilterCount());
    map.put("avg_count_of_offtimes",cache.getAvgOffTimeCount());
    map.put("avg_count_of_devices_per_profile",cache.getAvgDeviceCountPerProfile());

    // Date keys are left out entirely, not sent empty, when the stored value fails validation.
    String firstProfileCreatedDate = getFirstProfileCreatedDate(context);
    if(Validation.isValid(firstProfileCreatedDate)) {
      map.put("first_profile_created",firstProfileCreatedDate);
    }

    String firstMobileDeviceAddedDate = getFirstMobileDeviceAddedDate(context);
    if(Validation.isValid(firstMobileDeviceAddedDate)) {
      map.put("first_mobile_device_added",firstMobileDeviceAddedDate);
    }

    return map;
  }

  /**
   * A missing model, vendor or serial becomes "na" and a missing firmware version becomes
   * "Unknown", so every key is always present.
   */
  protected Map<String, Object> getHardwareAttributes(Context context) {
    SecureStore db = CircleMediaDatabase.get(context);
    Map<String, Object> map = new HashMap<>();

    String hwModel = db.getValue("hwModel");
    String hwVendor = db.getValue("hwVendor");
    String hwSerial = db.getValue("hwSerial");

    hwModel = (Validation.isValid(hwModel)) ? hwModel : "na";
    hwVendor = (Validation.isValid(hwVendor)) ? hwVendor : "na";
    hwSerial = (Validation.isValid(hwSerial)) ? hwSerial : "na";

    HWInfo hwInfo = CacheMediator.getInstance().getHwInfo();
    String fwVersion = (hwInfo == null) ? null : hwInfo.getFWVersion();
    fwVersion = (fwVersion == null) ? "Unknown" : fwVersion;

    // Hardware counts as active only when HWInfo exists and is both enabled and online; with no
    // HWInfo it is false.
    boolean hasHardware = false;
    if(hwInfo != null) {
      hasHardware = (hwInfo.getEnabled() && hwInfo.getIsOnline());
    }

    map.put("circle_firmware_version",fwVersion);
    map.put("circle_hardware_model",hwModel);
    map.put("circle_hardware_vendor",hwVendor);
    map.put("circle_hardware_serial",hwSerial);
    map.put("hardware_active",hasHardware);

    return map;
  }
}
