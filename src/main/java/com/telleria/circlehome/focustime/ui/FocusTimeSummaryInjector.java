/*
 * Static setters that give a FocusTimeSummaryActivity its FocusTimeRepository and
 * ProfileRepository by writing straight into mFocusTimeRepo and mProfileRepo; the two are
 * independent and can run in either order.
 */
package com.telleria.circlehome.focustime.ui;

import com.telleria.circlehome.focustime.repositories.FocusTimeRepository;
import com.telleria.circlehome.repositories.ProfileRepository;

public final class FocusTimeSummaryInjector {

    public static void injectFocusTimeRepository(
            FocusTimeSummaryActivity instance, FocusTimeRepository focusTimeRepository) {
        instance.mFocusTimeRepo = focusTimeRepository;
    }

    public static void injectProfileRepository(
            FocusTimeSummaryActivity instance, ProfileRepository profileRepository) {
        instance.mProfileRepo = profileRepository;
    }
}
