/*
 * Injects the bedtime and profile repositories into a BedTimeSummaryActivity by writing its fields
 * directly, rather than the activity creating them itself.
 */
package com.telleria.circlehome.ui;

import com.telleria.circlehome.repositories.BedTimeRepository;
import com.telleria.circlehome.repositories.ProfileRepository;

public final class BedTimeSummaryBinder {

	public static void setBedTimeRepository(BedTimeSummaryActivity act, BedTimeRepository repo) {
		act.mBedTimeRepo = repo;
	}

	public static void setProfileRepository(BedTimeSummaryActivity act, ProfileRepository repo) {
		act.mProfileRepo = repo;
	}

}
