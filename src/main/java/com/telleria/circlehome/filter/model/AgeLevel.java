/*
 * Turns an age-level label into an ordered number when the object is built, so that ages can be
 * compared by size. A null, empty or unknown label leaves the level at -1.
 */
package com.telleria.circlehome.filter.model;

import com.tornevan.core.util.Validation;

import java.util.HashMap;

public class AgeLevel {

	private String text;
	private int level = -1;

	AgeLevel(String ageLevelText) {
		text = ageLevelText;
		parseLevel();
	}

	/**
	 * The lookup is exact and case-sensitive, so "Kid" gives 1 but "kid" or " Kid" stays at -1.
	 */
	private void parseLevel() {
		String text = getText();
		if (!Validation.isNotEmpty(text))
			return;
		HashMap<String, Integer> ageLevels = new HashMap<String, Integer>();
		ageLevels.put("Pre-K", 0);
		ageLevels.put("Kid", 1);
		ageLevels.put("Teen", 2);
		ageLevels.put("Adult", 3);
		Integer levelInt = ageLevels.get(text);
		if (levelInt == null)
			return;
		level = levelInt;
	}

	protected int getLevel() {
		return level;
	}

	protected String getText() {
		if (text == null)
			text = "";
		return text;
	}
}
