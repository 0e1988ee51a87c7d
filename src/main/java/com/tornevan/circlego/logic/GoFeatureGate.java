package com.tornevan.circlego.logic;

import android.content.Context;

import java.util.List;

/**
 * Both checks return true for any input, null included.
 */
public class GoFeatureGate {
	public GoFeatureGate() {
	}

	public static boolean isContextAllowed(Context context) {
		return true;
	}

	public static boolean isListAllowed(List<String> list) {
		return true;
	}
}
