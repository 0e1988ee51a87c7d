/*
 * Static setters that give a FocusTimePickerFragment its FocusTimeRepository and ProfileRepository
 * by writing straight into mFocusTimeRepo and mProfileRepo; the two are independent and can run in
 * either order.
 */
package com.telleria.circlehome.focustime.ui;

import com.telleria.circlehome.focustime.repositories.FocusTimeRepository;
import com.telleria.circlehome.repositories.ProfileRepository;

public final class FocusTimePickerInjector {

    public static void injectFocusTimeRepository(
            FocusTimePickerFragment instance, FocusTimeRepository focusTimeRepository) {
        instance.mFocusTimeRepo = focusTimeRepository;
    }

    public static void injectProfileRepository(
            FocusTimePickerFragment instance, ProfileRepository profileRepository) {
        instance.mProfileRepo = profileRepository;
    }
}
