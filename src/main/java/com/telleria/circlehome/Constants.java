/*
 * Builds the time-limit picker tables (option labels, reward labels, minute values and two lookup
 * maps) from a step size that depends on the context, and declares feature enums whose string
 * forms serve as keys. initialize must run before any of these static arrays or maps are read,
 * because they stay null until then. Inside it, buildOptions goes first because the other builders
 * read the minuteStep, minuteValues and labels it sets.
 */
package com.telleria.circlehome;

import android.content.Context;

import com.telleria.circlehome.ui.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Constants extends com.tornevan.common.Constants {

	public static final List<String> ageGroups = new ArrayList<String>() {
		{

			add("Kid");
			add("Teen");
			add("Adult");
		}
	};
	
	public enum TIMEZONE_FORMAT {
		OPENWRT, OLSON
	}


	public static interface FeatureIdentity {
	}

	/**
	 * toString joins name and id, so FEATURE_ID_HTTPS_REDIRECTS gives
	 * FEATURE_ID_HTTPS_REDIRECTS_1.
	 */
	public enum VPNFEATURE implements FeatureIdentity {
		FEATURE_ID_FAST_REDIRECTS(0),
		FEATURE_ID_HTTPS_REDIRECTS(1), FEATURE_ID_LOCAL_FILTER_NOTIFICATIONS(2);

		private final int mFeatureId;

		VPNFEATURE(int featureId) {
			mFeatureId = featureId;
		}

		public int getFeatureId() {
			return mFeatureId;
		}

		@Override
		public String toString() {
			return (name() + "_" + getFeatureId());
		}
	}

	/**
	 * 720 minutes matches the 12-hour span that buildOptions builds, though buildOptions uses its
	 * own literal 12 and does not read this field.
	 */
	public static int maxMinutes = 720;

	public static String[] labels = null;
	public static String[] rewardLabels = null;
	public static int[] minuteValues = null;
	public static int minuteStep;
	public static int optionCount;

	public static String[] minuteLabels;
	public static Map<Integer, String> minuteLabelMap;
	public static Map<Integer, Integer> indexMinuteMap;

	private static void buildMinuteLabels() {
		// Gives one two-digit label per step within an hour: step 15 yields 00, 15, 30, 45, and
		// step 1 yields 00 through 59.
		int count = 60 / minuteStep;
		minuteLabels = new String[count];
		for (int i = 0; i < count; i++) {
			int num = i * minuteStep;
			minuteLabels[i] = String.format(Locale.US, "%02d", num);
		}
	}

	/**
	 * Maps each minute value to its label, for example -1 to No Limit and 15 to 15 minutes.
	 */
	private static void buildMinuteLabelMap() {
		Map temp = new HashMap();
		for (int i = 0; i < minuteValues.length; i++) {
			int minute = minuteValues[i];
			String label = labels[i];
			temp.put(minute, label);
		}
		minuteLabelMap = Collections.unmodifiableMap(temp);
	}

	private static void buildIndexMap() {
		Map temp = new HashMap();
		for (int i = 0; i < minuteValues.length; i++) {
			int minute = minuteValues[i];
			// Keys are shifted by one from array indexes: with step 15, -1 maps to -1 (No Limit),
			// 0 to 0 (reward only), 1 to 15 and 2 to 30.
			temp.put(i - 1, minute);
		}
		indexMinuteMap = Collections.unmodifiableMap(temp);
	}

	public static void initialize(Context context) {
		buildOptions(context);
		buildMinuteLabels();
		buildMinuteLabelMap();
		buildIndexMap();
	}

	private static void buildOptions(Context context) {

		boolean noRecommendtor = UiHelper.isFeatureDisabled(context);
		// Step is 1 minute when UiHelper reports the feature disabled, otherwise 15.
		minuteStep = noRecommendtor ? 1 : 15;

		int length = (12 * (60 / minuteStep)); // travel to 12 hours, adding (60 / minute step) spaces

		// With step 15 this gives 48 timed slots plus 2, so 50 options; step 1 gives 720 plus 2,
		// so 722.
		optionCount = length + 2; // Adding entries for "No Limit" and "By Reward Only"
		labels = new String[optionCount];
		// Reward labels lack the No Limit slot, so entry i-1 lines up with minuteValues[i], and
		// entry 0 pairs with value 0.
		rewardLabels = new String[optionCount - 1];
		labels[0] = "No Limit";
		labels[1] = "By reward only";

		rewardLabels[0] = "(No Reward)";

		minuteValues = new int[optionCount];

		minuteValues[0] = (-1); // -1 if "No Limit" is selected
		minuteValues[1] = 0; // 0 if "By reward only"

		int offset = 2;
		int minutes = 0;
		for (int i = offset; i < length + offset; i++) {
			minutes += minuteStep;
			minuteValues[i] = minutes;
			if (minutes < 60) {
				String lab = (minutes > 1) ? " minutes" : " minute";
				labels[i] = minutes + lab;
				rewardLabels[i - 1] = minutes + lab;
			} else {
				int hours = minutes / 60;
				int mins = minutes % 60;
				String hourslab = (hours > 1) ? " hours " : " hour ";
				String hrslab = (hours > 1) ? " hrs " : " hr ";
				String minlab = (mins > 1) ? " mins" : " min";

				// For example, 75 minutes gives 1 hr 15 mins, 60 gives 1 hour with a trailing
				// space, and the last slot, 720, gives 12 hours with a trailing space.
				String label = (mins == 0) ? (hours + hourslab) : (hours + hrslab + mins + minlab);

				labels[i] = label;
				rewardLabels[i - 1] = label;
			}
		}
	}


	public static enum FEATURE implements FeatureIdentity {
		WIFISIGNALSTRENGTH("Wi-Fi Signal Strength"),
		QRALTERNATIVE("QR Alternative"),
		BASIC("Basic"),
		PAUSE("Pause"),
		REWARDS("Rewards"),
		LOCATION("Location"),
		DEVICES("Devices"),
		USAGE("Usage"),
		FILTER("Filter"),
		HOMEFILTER("HomeFilter"),
		BEDTIME("BedTime"),
		TIMELIMITS("TimeLimits"),
		HISTORY("History"),
		DASHBOARD("Dashboard"),

		LOGIN_TMO("login_tmo"),
		LOGIN_DT("login_dt"),
		GOOGLE_BILLING("login_cognito"),

		HW("Hardware"),
		SETTINGS("Settings"),
		FIREBASE("Firebase"),
		PUSHY("Pushy"),
		GUESTMODE("GuestMode"),
		CERTINSTALL("CertInstall"),
		FOCUSTIME("FocusTime"),
		PROFILEBADGES("AND_PROFILE_BADGES"),
		SUB_INFO("AND_SUB_INFO"),
		RECHARGE_BUNDLED("AND_RECHARGE_BUNDLED"),
		RECHARGE_IAP("AND_RECHARGE_IAP"),
		FEATURETOUR("AND_AB_FEATURETOUR"),
		REFER_A_FRIEND("AND_REFER_A_FRIEND"),
		AURA_LOGIN("AND_AURA_LOGIN"),
		ACCOUNT_DELETION("AND_DELETE_ACCOUNT");

		private final String mName;

		private FEATURE(String name) {
			mName = name;
		}

		/**
		 * Returns the stored key rather than the enum name, so GOOGLE_BILLING prints
		 * login_cognito.
		 */
		@Override
		public String toString() {
			return mName;
		}
	}

}
