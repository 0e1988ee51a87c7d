package com.telleria.circlehome.utils;

import com.tornevan.core.util.Validation;

public class CircleValidation extends Validation {

	private static final String logTag = "com.telleria.circlehome.utils.a0";

	/**
	 * @param ssid
	 * @return a boolean true if the String passed in is not empty and starts with "2."
	 */
	public static boolean isVersion2Ssid(String ssid) {
		return (Validation.isNotEmpty(ssid) && ssid.startsWith("2."));
	}

	/**
	 * @param ssid
	 * @return a boolean checking whether the ssid looks like a Circle ssid
	 */
	public static boolean isValidCircleSsid(String ssid) {
		AppLog.logDebug(logTag, "isValidCircleSSID ssid="+ssid);
		if(!Validation.isNotEmpty(ssid)) {
			AppLog.logDebug(logTag, "isValidCircleSSID null/empty ssid="+ssid);
			return false;
		}
		AppLog.logDebug(logTag, "isValidCircleSSID ssid.length()="+ssid.length());
		// Matches "circle-" followed by four hex digits anywhere in the name, in any case, with at
		// least 11 characters. For example, "Circle-1A2b" is exactly 11 and matches.
		return ( (ssid.toLowerCase().matches(".*(?i)(c)ircle-\\p{XDigit}{4}.*")) && (ssid.length() >= 11) );
	}

}
