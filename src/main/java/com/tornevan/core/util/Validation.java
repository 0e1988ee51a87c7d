package com.tornevan.core.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Static checks on user input and on values read from storage or from server responses.
 *
 * The presence checks (isValid, isNotEmpty, isNonEmpty, isNotNullOrEmpty, isStringValid, a) are
 * one test under the names the callers use: the value is non-null and has at least one
 * character. Whitespace counts as content; callers that want it ignored trim first.
 */
public class Validation {

    /** Result of the name checks. Callers show their own message for TOO_LONG and one general
     *  "enter a valid name" message for every other value but OK. */
    public enum Error {
        OK,
        EMPTY,
        TOO_LONG,
        INVALID_CHARACTERS
    }

    /** Longest profile (and other) name accepted by checkName, in characters. */
    public static final int MAX_NAME_LENGTH = 32;

    /** Longest device display name accepted by validateDeviceName, in characters. */
    public static final int MAX_DEVICE_NAME_LENGTH = 64;

    /** WPA passphrase bounds, used for the hardware's hotspot password. */
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final int MAX_PASSWORD_LENGTH = 63;

    /** The lock pin is exactly four digits ("Enter 4-digit lock pin"). */
    private static final Pattern LOCK_CODE = Pattern.compile("[0-9]{4}");

    /** A CUUID is the hardware's MAC address without separators: 12 hex digits, either case
     *  (it is turned into a MAC by inserting colons). */
    private static final Pattern CUUID = Pattern.compile("\\p{XDigit}{12}");

    protected Validation() {
    }

    // Presence

    public static boolean isValid(String s) {
        return s != null && !s.isEmpty();
    }

    /** Short name kept by some callers; same as isValid. */
    public static boolean a(String s) {
        return isValid(s);
    }

    public static boolean isNotEmpty(String s) {
        return isValid(s);
    }

    public static boolean isNonEmpty(String s) {
        return isValid(s);
    }

    public static boolean isNotNullOrEmpty(String s) {
        return isValid(s);
    }

    public static boolean isStringValid(String s) {
        return isValid(s);
    }

    // Names

    /**
     * Checks a name the user typed (callers trim it first): EMPTY when null or empty, TOO_LONG
     * above MAX_NAME_LENGTH characters, INVALID_CHARACTERS when it holds a control character
     * (e.g. a pasted line break), otherwise OK.
     */
    public static Error checkName(String name) {
        return checkName(name, MAX_NAME_LENGTH);
    }

    public static Error validateName(String name) {
        return checkName(name);
    }

    /** As checkName, with the longer MAX_DEVICE_NAME_LENGTH limit. */
    public static Error validateDeviceName(String name) {
        return checkName(name, MAX_DEVICE_NAME_LENGTH);
    }

    public static boolean isValidName(String name) {
        return checkName(name) == Error.OK;
    }

    private static Error checkName(String name, int maxLength) {
        if (!isValid(name)) {
            return Error.EMPTY;
        }
        if (name.codePointCount(0, name.length()) > maxLength) {
            return Error.TOO_LONG;
        }
        for (int i = 0; i < name.length(); i++) {
            if (Character.isISOControl(name.charAt(i))) {
                return Error.INVALID_CHARACTERS;
            }
        }
        return Error.OK;
    }

    // Formats

    public static boolean isValidEmail(String email) {
        return isValid(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A web address such as "example.com", "example.com/page" or "https://example.com". */
    public static boolean isValidUrl(String url) {
        return isValid(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** A site the user enters for filtering; the same form as isValidUrl. */
    public static boolean isValidWebsite(String site) {
        return isValidUrl(site);
    }

    /** A bare host name with a top-level domain ("example.com") or an IP address; app names
     *  such as "YouTube" do not match. */
    public static boolean isValidDomain(String domain) {
        return isValid(domain) && Patterns.DOMAIN_NAME.matcher(domain).matches();
    }

    /** A WPA passphrase: 8 to 63 printable ASCII characters. */
    public static boolean isValidPassword(String password) {
        if (password == null) {
            return false;
        }
        int length = password.length();
        if (length < MIN_PASSWORD_LENGTH || length > MAX_PASSWORD_LENGTH) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char c = password.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidLockCode(String code) {
        return code != null && LOCK_CODE.matcher(code).matches();
    }

    public static boolean isValidCuuid(String cuuid) {
        return cuuid != null && CUUID.matcher(cuuid).matches();
    }
}
