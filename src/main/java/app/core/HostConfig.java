/*
 * Loads the host and port entries for one environment, a Pushy id and a Mixpanel id from the
 * bundled config.json asset, and serves them through getters. initConfig reads the asset once for
 * each section. It fills the hosts map only for names in the default host-name lists, sets both
 * ids, and last adds a "vc" host from the media database when a token is present. getHostInContext
 * initializes itself with "prod" when the map is empty; getPort and the id getters do not, so they
 * return 443 or empty strings until initConfig has run.
 */
package app.core;

import android.content.Context;

import logging.Logger;

import com.telleria.circlehome.BaseHostConstants;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.HostInfo;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.HostConstants;
import com.tornevan.core.util.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * provides hosts, pushy id, mixpanel id, etc.
 */
public class HostConfig {

    private static final String TAG = "ne.b";
    /**
     * Keyed by host name. The map is never cleared, so a later initConfig with another environment
     * replaces only the names that environment defines.
     */
    private Map<String, HostInfo> hosts = new HashMap<>();
    private String pushyId = "";
    private String mixpanelId = "";

    private List<String> getDefaultHostNames() {
        // This copies the list, so addAll does not change BaseHostConstants.hostNames.
        List<String> defaultHostNames = new ArrayList<>(BaseHostConstants.hostNames);
        defaultHostNames.addAll(HostConstants.allowedHostNames);
        return defaultHostNames;
    }

    private void loadVccHost(Context context) {
        String token = CircleIdentity.getToken(context);
        // The "vc" entry is added only when both the token and the stored vccHost are valid, and
        // it replaces any entry under the same key.
        if (Validation.isValid(token)) {
            String vccHost = CircleMediaDatabase.get(context).getValue("vccHost");
            if (Validation.isValid(vccHost)) {
                putHost("vc", vccHost);
            }
        }
    }

    private boolean hostsInitialized() {
        return hosts != null && !hosts.isEmpty();
    }

    // for config.json
    private JSONObject readHostsConfig(String environment, Context context) {
        // Returns the object at hosts.<environment>; for example, "prod" reads hosts.prod.
        JSONObject host = CircleUtils.loadJsonFromAsset("config.json", context);
        JSONObject hostsObjects = host.optJSONObject("hosts");
        return hostsObjects.optJSONObject(environment);
    }

    private JSONObject readMixpanelConfig(Context context) {
        JSONObject mixpanelObjects = CircleUtils.loadJsonFromAsset("config.json", context);
        return mixpanelObjects.optJSONObject("mixpanel");
    }

    private JSONObject readPushyConfig(Context context) {
        JSONObject pushyObjects = CircleUtils.loadJsonFromAsset("config.json", context);
        return pushyObjects.optJSONObject("pushyIds");
    }

    private void parseHosts(JSONObject hostsObj) {
        List<String> hostnames = getDefaultHostNames();

        for (String name: hostnames) {
            //parse hostname.host hostname.port
            JSONObject hostnameObj = hostsObj.optJSONObject(name);
            // Listed names that the environment object does not define are skipped, not defaulted.
            if (hostnameObj == null) {
                Logger.debug(TAG, "skipping parsing " + name);
                continue;
            }
            String host = hostnameObj.optString("host");
            String port = hostnameObj.optString("port");
            // Every defined entry must carry a numeric port, because Integer.valueOf throws on any
            // other string. optString also turns a JSON number into text, so "8443" and 8443 both
            // give 8443.
            HostInfo hi = new HostInfo(host, Integer.valueOf(port));
            hosts.put(name, hi);
        }
    }

    private void parseMixpanelId(JSONObject mixpanelObjects, String environment) {
        if (mixpanelObjects == null) {
            Logger.warn(TAG, "parseMixpanelID mixpanel info json null");
            return;
        }

        String mixpanelIDTest = mixpanelObjects.optString(environment);
        // optString gives "" when the key is missing, and in that case the previous mixpanelId is
        // kept.
        if (mixpanelIDTest.isEmpty()) {
            Logger.warn(TAG, "parseMixpanelID unable to load mixpanel id");
        } else {
            Logger.verbose(TAG, "parseMixpanelID mixpanelId=" + mixpanelIDTest);
            mixpanelId = mixpanelIDTest;
        }
    }

    private void parsePushyId(JSONObject pushyObj, String environment) {
        // Unlike the Mixpanel id, this overwrites pushyId, with "" when the environment key is
        // missing.
        pushyId = pushyObj.optString(environment);
    }


    /*
     * externally called functions
     */

    /* this function returns the current testing environment for the available hosts
     * it is "prod" by default
     */
    public String getTestEnvironment(Context context) {
        String currentTestEnvironment = "prod";
        // With a null context, or when no valid "testOptionsEnv" value is stored, the result is
        // "prod".
        if (context != null) {
            String currentTestEnvironmentOption1 =
                    CircleMediaDatabase.get(context).getValue("testOptionsEnv");
            if (Validation.isValid(currentTestEnvironmentOption1)) {
                currentTestEnvironment = currentTestEnvironmentOption1;
            }
        }
        return currentTestEnvironment;
    }

    /* getter functions */
    public List<String> getHostNames() {
        // Returns a fresh copy of BaseHostConstants.environments, so callers can change it freely.
        return new ArrayList<>(BaseHostConstants.environments);
    }

    public String getHost(String which) {
        return getHostInContext(which, null);
    }

    public String getHostInContext(String which, Context andContext) {
        if (!hostsInitialized()) {
            Logger.debug(TAG, "getHost: hosts not initialized");
            // When the context is null, initConfig returns early and the map stays empty. The
            // lookup then yields "", and the next call tries again.
            initConfig("prod", andContext);
        }
        HostInfo hi = hosts.get(which);
        return hi == null ? "" : hi.getHost();
    }

    public String getMixpanelId() {
        return mixpanelId;
    }

    public int getPort(String which) {
        HostInfo hi = hosts.get(which);
        if (hi == null) {
            Logger.warn(TAG, "getPort hostInfo null, " + which);
            // An unknown name gets port 443 instead of failing.
            return 443;
        }

        return hi.getPort();
    }

    public String getPushyId() {
        return pushyId;
    }

    /* init functions */
    public void initConfig(String environment, Context context) {
        if (hosts == null) {
            hosts = new HashMap<>();
        }

        // A null context leaves the hosts, pushyId and mixpanelId unchanged.
        if (context == null) {
            Logger.debug(TAG, "initConfig: null context");
            return;
        }

        JSONObject hostsObj = readHostsConfig(environment, context);
        parseHosts(hostsObj);

        JSONObject pushyObj = readPushyConfig(context);
        parsePushyId(pushyObj, environment);

        JSONObject mixpanelObjects = readMixpanelConfig(context);
        parseMixpanelId(mixpanelObjects, environment);

        Logger.debug(TAG, "initConfig initHosts: " + hosts.toString());
        Logger.debug(TAG, "initConfig initPushyId: " + pushyId);
        Logger.debug(TAG, "initConfig mixpanelId: " + mixpanelId);

        // Runs last so that a stored vc host overrides one read from config.json.
        loadVccHost(context);
    }

    public void putHost(String key, String value) {
        hosts.put(key, new HostInfo(value));
    }

}
