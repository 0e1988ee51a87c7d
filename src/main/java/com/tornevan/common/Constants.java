/*
 * value() is the ordinal plus 1000, so GRANTPERMISSION gives 1000 and ROTATECHOSEN gives 1004.
 * Reordering the constants changes the codes.
 */
package com.tornevan.common;

public class Constants {
    public static enum REQUEST_RESULT_CODE {
        GRANTPERMISSION,
        TAKEPHOTO,
        CHOOSEPHOTO,
        PHOTOCHOSEN,
        ROTATECHOSEN;

        public int value() {
            return ordinal()+1000;
        }
    }
}
