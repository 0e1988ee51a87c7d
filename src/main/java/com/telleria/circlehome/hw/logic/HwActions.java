/*
 * Static hardware helpers that forward work to a FirmwareUpdateActivity or to HwUtils, or test a
 * hardware id.
 */
package com.telleria.circlehome.hw.logic;

import com.telleria.circlehome.hw.ui.FirmwareUpdateActivity;
import com.telleria.circlehome.model.HWInfo;
import com.tornevan.core.util.Validation;

public class HwActions {
    public HwActions() {
    }


    public static void applyHwName(FirmwareUpdateActivity firmwareUpdateActivity, String hwName) {
        firmwareUpdateActivity.queryVersion(hwName);
    }

    public static boolean isUnsupported(String name) {
        return false;
    }

    /**
     * True only for exactly "v2": a null or empty id fails the first test before equals runs, and
     * case matters, so "V2" gives false.
     */
    public static boolean isV2Hw(String hwID) {
        return Validation.isNotEmpty(hwID) && hwID.equals("v2");
    }

    public static boolean isWifiBackupAvailable(HWInfo hwi) {
        return HwUtils.isWifiBackupAvailable(hwi);
    }

}
