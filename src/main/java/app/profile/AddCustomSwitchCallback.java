package app.profile;

import android.content.Context;

import com.telleria.circlehome.filter.model.CustomSwitch;
import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.net.AuthAwareCallback;
import com.telleria.circlehome.repositories.ProfileRepository;
import com.telleria.circlehome.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Callback for adding a Custom Switch
 */
public class AddCustomSwitchCallback extends AuthAwareCallback {

  private static final String TAG = "a4.a";

  private CircleProfile profile;
  private String site, toggle;
  private ResultCallback listener = null;

  public AddCustomSwitchCallback(Context context, CircleProfile profile, String site, String toggle) {
    super(context);
    this.profile = profile;
    this.site = site;
    this.toggle = toggle;
  }
  @Override
  public void onError(Exception exception) {
    AppLog.logDebugWithThrowable(TAG, "add custom switch response exception: ", exception);
    if (listener != null) {
      listener.onFailure(exception.getMessage());
    }
  }

  @Override
  public void onJsonResponse(JSONObject jsonResponse) {
    // A response counts as success either by its JSON content or by the status code; anything else
    // reaches onFailure with the parsed error message.
    if (CircleResponseParser2.isSuccessOrCode(jsonResponse, getStatusCode())) {
      boolean updated = false;
      List<CustomSwitch> cs_list = profile.getCustomSwitchList();
      if (cs_list == null) {
        cs_list = new ArrayList<>();
        profile.setCustomSwitchList(cs_list);
      }

      // Sites match case-insensitively and only the first match is updated, so a later entry
      // differing only in case keeps its old toggle.
      for (CustomSwitch switch_obj : cs_list) {
        String tempsite = switch_obj.getSite();
        AppLog.logDebug(TAG, "addCustomSwitch loop site=" + tempsite);
        if (tempsite.equalsIgnoreCase(site)) {
          switch_obj.setToggle(toggle);
          updated = true;
          AppLog.logDebug(TAG, "addCustomSwitch updated" + tempsite + "="
              + toggle);
          break;
        }
      }
      if (!updated) {
        CustomSwitch aCS = new CustomSwitch(site, toggle);
        cs_list.add(aCS);
        AppLog.logDebug(TAG, "addCustomSwitch added to profile cs list->" + site + "=" + toggle);
      }

      // The repository call runs whether the switch was updated or added, and uses the
      // model-package CustomSwitch rather than the filter one.
      ProfileRepository.Companion.addCustomSwitch(context, profile.getPid(),new com.telleria.circlehome.model.CustomSwitch(site, toggle));
      if (listener != null) {
        listener.onSuccess("true");
      }
    } else {
      if (listener != null) {
        listener.onFailure(CircleResponseParser2.parseErrorMessage(jsonResponse));
      }
    }
  }

  /**
   * Returns this so the listener can be chained onto construction; with no listener, success and
   * failure are both dropped.
   */
  public AuthAwareCallback setListener(ResultCallback result) {
    this.listener = result;
    return this;
  }

}
