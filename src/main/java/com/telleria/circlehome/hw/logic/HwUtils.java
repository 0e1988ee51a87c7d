package com.telleria.circlehome.hw.logic;

import app.network.BroadcastPinger;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;

import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HwUtils {

    private static final String TAG = "com.telleria.circlehome.hw.logic.b";

    /**
     * Returns the first known hardware id other than "blue", "legacy" for the fallback case, or
     * null.
     */
    public static String findOtherHw(BroadcastPinger pinger) {
        return findDifferentHw(pinger, "blue");
    }

    /**
     * Packets are read in the pinger's order and the first known id wins. hwExclude must not be
     * null once a packet fails to match.
     */
    public static String findDifferentHw(BroadcastPinger pinger, String hwExclude) {
        // skip excluded hardware
        Set<String> skipNames = getHwNames().keySet();
        // getHwNames builds a fresh map on every call, so removing from its key set affects no
        // other caller. Excluding "blue" leaves {"netgear", "legacy"}.
        skipNames.remove(hwExclude);
        // scan responses for any hardware other than the one to exclude
        boolean legacyPongExists = false;
        boolean hwExcludePongExists = false;
        for (DatagramPacket p : pinger.getPackets()) {
            // The whole buffer is decoded with the platform charset; trim strips trailing NUL
            // padding along with whitespace.
            String hwNameResponse = new String(p.getData()).trim();
            // "pong-netgear" becomes "netgear". A bare "pong" stays "pong" and marks a legacy
            // reply.
            hwNameResponse = hwNameResponse.replace("pong-", "");
            AppLog.logVerbose(TAG, "findDifferentHw: responseClient: " + hwNameResponse);
            // The set holds every known id except hwExclude, so a reply naming the excluded
            // hardware falls through to the tracking below.
            if (skipNames.contains(hwNameResponse)) {
                AppLog.logDebug(TAG, "findDifferentHw: found different response client: " + hwNameResponse);
                return hwNameResponse;
            } else {
                // track legacy and excluded pongs
                if ("pong".equals(hwNameResponse)) {
                    legacyPongExists = true;
                }
                if (hwExclude.equals(hwNameResponse)) {
                    hwExcludePongExists = true;
                }
            }
        }
        // if pongs from both legacy and excluded exist -- but we do not have any names for
        // supported models other than excluded hardware -- return legacy type
        // NOTE: this case must come last, as we also require that no supported models other than
        // excluded hardware (INCLUDING legacy) were found
        if (legacyPongExists && hwExcludePongExists) {
            AppLog.logDebug(TAG, "findDifferentHw: found legacy hardware");
            return "legacy";
        }
        return null;
    }

    /**
     * Returns a new mutable map on every call, so callers may remove keys freely.
     */
    public static Map<String, String> getHwNames() {
        HashMap<String, String> namesToIds = new HashMap<String, String>();
        // hw id => short name
        namesToIds.put("blue", "Circle Home Plus");
        namesToIds.put("netgear", "NETGEAR Routers and Systems");
        namesToIds.put("legacy", "Circle Home");
        return namesToIds;
    }

    /**
     * Drops the surrounding double quotes: "\"Home\"" becomes "Home" and "\"\"" becomes "".
     * Null and unquoted strings, such as the "<unknown ssid>" placeholder, come back unchanged.
     */
    public static String stripQuotes(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Gets a value indicating whether the given {@link HWInfo} is eligible for WiFi Backup,
     * that is, not already paired to a WiFi SSID.
     *
     * @param hwInfo the home base info
     * @return {@code true} if the hwInfo is capable of being paired for WiFi Backup
     */
    public static boolean isWifiBackupAvailable(HWInfo hwInfo) {
        return isWifiBackupAvailableForVersion(hwInfo, false);
    }

    /**
     * Checks to see if the {@link #isWifiBackupAvailable(HWInfo)} given {@link HWInfo} is eligible
     * for WiFi Backup and optionally compares the hardware firmware version against
     * {@code 3.1.0.1}.
     *
     * @param hwInfo                the hwInfo instance to check for eligibility.
     * @param compareFWVersion      {@code true} to compare the HWInfo firmware version to
     *                              {@code 3.1.0.1}
     * @return {@code true} if the hwInfo is eligible for WiFi Backup
     */
    public static boolean isWifiBackupAvailableForVersion(HWInfo hwInfo, boolean compareFWVersion) {
        if (hwInfo == null) {
            AppLog.logDebug(TAG, "isWifiBackupAvailable hwInfo null");
            return false;
        }

        // A hub already paired to an SSID is never eligible, whatever its firmware.
        String pairedSSID = hwInfo.getPairedSSID();
        if (Validation.isNotEmpty(pairedSSID)) {
            AppLog.logDebug(TAG, "isWifiBackupAvailable already paired with wifi, pairedSSID=" + pairedSSID);
            return false;
        }

        // Without the version check, fwVersion is only logged and may be null; it then prints as
        // "null".
        String fwVersion = hwInfo.getFWVersion();
        boolean resultEnabled = true;
        if (compareFWVersion) {
            if (!Validation.isNotEmpty(fwVersion)) {
                AppLog.logDebug(TAG, "isWifiBackupAvailable fwVersion null/empty");
                return false;
            }
            resultEnabled = UiHelper.compareVersions(fwVersion, "3.1.0.1", true);
        }

        // Locale.US keeps the log format the same on every device.
        AppLog.logDebug(TAG, String.format(Locale.US, "isWifiBackupAvailable fwVersion=%s, compareFWVersion=%b, enabled=%b", fwVersion, compareFWVersion, resultEnabled));
        return resultEnabled;
    }
}
