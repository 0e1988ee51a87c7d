package app.location.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.analytics.AppEventLogger;
import com.telleria.circlehome.LocationError;
import com.telleria.circlehome.ResultType;
import com.telleria.circlehome.logic.ErrorCodeException;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.model.location.DeviceLocationLoader;
import com.telleria.circlehome.model.location.LocationInfo;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.tornevan.circle.R;
import com.tornevan.core.model.AsyncData;
import com.tornevan.core.model.AsyncDataObserver;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/*
 * Custom card to display current device location.
 */
public class LocationCard extends AsyncDataObserver {

  private static final String TAG = "a6.c";

  private Context context;
  private TextView nameView, statusView;
  private FrameLayout container;
  private Button retryButton;
  private View.OnClickListener retryListener;
  private GoogleMap map;
  private Marker marker;
  private DeviceInfo device;

  private ImageView iconView;
  private View emptyView;

  /**
   * The map controller starts null and must be set through setMapController before any loader
   * event or error arrives, because every state except the no-devices one writes to it.
   */
  public LocationCard(
      TextView _name, TextView _status, Button _button, View.OnClickListener _retryListener,
      Context _context, DeviceInfo _device, FrameLayout _container, ImageView _iconView, View _emptyView) {
    nameView = _name;
    statusView = _status;
    retryButton = _button;
    retryListener = _retryListener;
    context = _context;
    device = _device;
    container = _container;
    map = null;
    marker = null;

    iconView = _iconView;
    emptyView = _emptyView;

    // Status text can hold long error and address messages, so it is allowed to wrap.
    statusView.setSingleLine(false);
  }

  /**
   * While loading, the retry button is dimmed and has no listener, so taps are ignored until a
   * result or error re-enables it.
   */
  private void disableRetry() {
    retryButton.setAlpha(0.5f);
    retryButton.setOnClickListener(null);
  }

  private void enableRetry() {
    retryButton.setAlpha(1);
    retryButton.setOnClickListener(retryListener);
  }

  /**
   * Geocoder.getFromLocation is a blocking lookup on the calling thread, so it is called off the
   * main thread. If it throws or finds nothing, the raw coordinates are used, e.g. "latitude: 51.5
   * longitude: -0.12"; otherwise only the first line of the first address is used.
   */
  private String getLocationDescription(LocationInfo locInfo) {
    Geocoder geocoder = new Geocoder(context);
    String display_addr = "latitude: " + locInfo.getLatitude()
        + " longitude: " + locInfo.getLongitude();
    try {
      List<Address> addresses = geocoder.getFromLocation(locInfo
          .getLatitude(), locInfo.getLongitude(), 1);
      if (addresses != null && !addresses.isEmpty()) {
        Address addr = addresses.get(0);
        display_addr = addr.getAddressLine(0);
      }
    } catch (IOException e) {
      AppLog.logDebug(TAG, "getLocAccessStr geocoder IOException " + e);
    }
    // The name placeholder is filled first, then the address placeholder in the result.
    String locationStr = UiHelper.replaceResourceText(context, R.string.loc_accessibility_msg,
        R.string.textreplace_name, device.getDisplayName());
    locationStr = locationStr.replace(
        context.getString(R.string.textreplace_address), display_addr);
    AppLog.logDebug(TAG, "getLocAccessStr: " + locationStr);
    return locationStr;
  }

    private void showGeneralError() {
    AppLog.logDebug(TAG, "handleLocGeneralError, display can't get location");

    nameView.setSelected(true);
    statusView.setText(R.string.cantgetlocation);
    statusView.setTextColor(ContextCompat.getColor(context, R.color.flavor_text_secondary));
    retryButton.setText(R.string.tryagain);
    retryButton.setVisibility(View.VISIBLE);

    map.setContentDescription(context.getString(R.string.cantgetlocation));

    statusView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = "https://vimeo.com/356031245/afcf716e65";
        UiHelper.startHelpActivity(context,
            R.string.location_help_title,
            R.string.location_help_description,
            url);
      }
    });

    enableRetry();
  }

  private void showLoading() {
    AppLog.logDebug(TAG, "handleLocLoading");

    // First waiting for response
    statusView.setVisibility(View.VISIBLE);
    // Retry is hidden, not just disabled, while the first response is pending.
    retryButton.setVisibility(View.INVISIBLE);

    container.setVisibility(View.VISIBLE);

    nameView.setVisibility(View.VISIBLE);
    iconView.setVisibility(View.VISIBLE);
    nameView.setText(device.getDisplayName());

    statusView.setText(R.string.searching);
    statusView.setTextColor(ContextCompat.getColor(context, R.color.flavor_text_secondary));

    map.setContentDescription(context.getString(R.string.searching));

    disableRetry();
  }

  private void showPermissionsError() {
    AppLog.logDebug(TAG, "handleLocPermissionsError, display overlay");

    statusView.setText(R.string.cantgetlocation_permissions);
    statusView.setTextColor(ContextCompat.getColor(context, R.color.flavor_text_secondary));
    retryButton.setText(R.string.tryagain);
    retryButton.setVisibility(View.VISIBLE);

    map.setContentDescription(context.getString(R.string.cantgetlocation_permissions));

    // Add click listener to help section
    statusView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = "https://vimeo.com/356031245/afcf716e65";
        UiHelper.startHelpActivity(context,
            R.string.location_help_title,
            R.string.location_help_description,
            url);
      }
    });

    enableRetry();
  }

  private void showPreciseLocationError() {
    AppLog.logDebug(TAG, "handleLocPreciseLocationError, display overlay");

    statusView.setText(R.string.cantgetlocation_precise_location);
    statusView.setTextColor(ContextCompat.getColor(context, R.color.flavor_text_secondary));
    retryButton.setText(R.string.tryagain);
    retryButton.setVisibility(View.VISIBLE);

    map.setContentDescription(context.getString(R.string.cantgetlocation_precise_location));

    // Add click listener to help section
    statusView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = "https://vimeo.com/356031245/afcf716e65";
        UiHelper.startHelpActivity(context,
            R.string.location_help_title,
            R.string.location_help_description,
            url);
      }
    });

    enableRetry();
  }

  private void showServicesError() {
    AppLog.logDebug(TAG, "handleLocServicesError, display overlay");

    statusView.setText(R.string.cantgetlocation_services);
    statusView.setTextColor(ContextCompat.getColor(context, R.color.flavor_text_secondary));
    retryButton.setText(R.string.tryagain);
    retryButton.setVisibility(View.VISIBLE);

    map.setContentDescription(context.getString(R.string.cantgetlocation_services));

    // Add click listener to help section
    statusView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = "https://vimeo.com/356031245/afcf716e65";
        UiHelper.startHelpActivity(context,
            R.string.location_help_title,
            R.string.location_help_description,
            url);
      }
    });

    enableRetry();
  }

  private void showLocation(LocationInfo locInfo) {
    AppLog.logDebug(TAG, "handleNewLocation: " + locInfo.toString());

    // Move the camera to the location and zoom in
    LatLng position = new LatLng(locInfo.getLatitude(), locInfo.getLongitude());
    CameraPosition camPos = new CameraPosition.Builder()
        .target(position)
        .zoom(15f)
        .build();
    map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));

    Bitmap icon_bmp = UiHelper.drawableToBitmap(context, R.drawable.ic_marker);
    if (marker != null) {
      marker.remove();
    }
    marker = map.addMarker(new MarkerOptions()
        .position(position)
        .title(device.getDisplayName())
        .icon(BitmapDescriptorFactory.fromBitmap(icon_bmp)));

    showLastUpdated(locInfo);
    nameView.setSelected(true);
    retryButton.setText(R.string.refresh);
    retryButton.setVisibility(View.VISIBLE);

    // Hidden on success; showLoading makes it visible again on the next reset.
    container.setVisibility(View.GONE);

    // The address lookup blocks, so it runs on its own thread and the map's description is set
    // back on the main thread.
    new Thread(() -> {
      String locString = getLocationDescription(locInfo);
      statusView.post(() -> map.setContentDescription(locString));
    }).start();

    // Track successful location check
    AppEventLogger.INSTANCE.trackLocationChecked(context, ResultType.SUCCESS);

    enableRetry();
  }

  private void showNoDevicesError() {
    AppLog.logDebug(TAG, "handleNoDevicesError, display overlay");

    // The message uses the editable profile's name, not the device's name.
    CircleProfile profile = CircleProfile.getEditableInstance(context);
    String profilename = profile.getName();

    String sTitle = UiHelper.replaceResourceText(context, R.string.loc_empty_title,
        R.string.textreplace_name, profilename);

    String sMsg = UiHelper.replaceResourceText(context, R.string.loc_no_devices_empty_msg,
        R.string.textreplace_name, profilename);

    View iv = UiHelper.getFeatureEmptyView(context, R.drawable.image_location_empty,
        sTitle, sMsg, false, false);
    container.addView(iv);
    emptyView.setVisibility(View.GONE);

    enableRetry();
  }

  private void reportError(LocationError error) {
    AppEventLogger.INSTANCE.trackLocationCheckedWithError(context, ResultType.FAILURE, error);
  }

  private void showLastUpdated(LocationInfo locInfo) {
    String lastUpdated = context.getString(R.string.lastupdated);
    // The fix time is shown as a local date in place of the time placeholder.
    String date = CircleUtils.formatLocalDate(context, locInfo.getTime());
    lastUpdated = lastUpdated.replace(context
        .getString(R.string.textreplace_time), date);
    statusView.setText(lastUpdated);
    statusView.setTextColor(ContextCompat.getColor(context, R.color.flavor_text_secondary));
  }

  @Override
  public void onDataEvent(AsyncData.DataEvent event) {
    // Assumes the observed data is a DeviceLocationLoader. QUERY_SUCCESS and UPDATE render the
    // same way, RESET shows the loading state, and other events are ignored.
    DeviceLocationLoader loader = (DeviceLocationLoader) getData();
    switch (event) {
      case RESET:
        showLoading();
        break;
      case QUERY_SUCCESS:
        showLocation(loader.getLocation());
        break;
      case UPDATE:
        showLocation(loader.getLocation());
        break;
    }
  }

  @Override
  public void onError(Exception e) {
    AppLog.logDebug(TAG, "onError exception: " + e);

    // Every error delivered here must be an ErrorCodeException; its code selects the card state.
    int errorCode = ((ErrorCodeException) e).getErrorCode();

    // Codes 0 to 2 are reported with a matching LocationError. Code 3 shows the no-devices state
    // without reporting. Any other code is shown as a general error and reported as TIMEOUT.
    switch (errorCode) {
      case 0:
        AppLog.logDebug(TAG, errorCode + " - Loc services on kid app off");
        showServicesError();
        reportError(LocationError.SERVICES_DISABLED);
        break;
      case 1:
        AppLog.logDebug(TAG, errorCode + " - Loc permissions on kid app disabled");
        showPermissionsError();
        reportError(LocationError.PERMISSIONS_DISABLED);
        break;
      case 2:
        AppLog.logDebug(TAG, errorCode + " - Loc precise location on kid app disabled");
        showPreciseLocationError();
        reportError(LocationError.PRECISE_LOCATION_DISABLED);
        break;
      case 3:
        AppLog.logDebug(TAG, errorCode + " - Loc devices error");
        showNoDevicesError();
        break;
      default:
        AppLog.logDebug(TAG, errorCode + " - General error, can't contact device");
        showGeneralError();
        reportError(LocationError.TIMEOUT);
    }

  }

  public void setMapController(GoogleMap mapc) {
    map = mapc;
  }

}
