/*
 * Static setters that write a FilterRepository and a ProfileRepository into a
 * FilterSearchFragment's mFilterRepo and mProfileRepo fields; no check is made, so a null argument
 * is stored as given.
 */
package com.telleria.circlehome.filter.ui;

import com.telleria.circlehome.filter.repositories.FilterRepository;
import com.telleria.circlehome.repositories.ProfileRepository;

public final class FilterSearchInjector {

    public static void injectFilterRepository(
            FilterSearchFragment instance, FilterRepository filterRepository) {
        instance.mFilterRepo = filterRepository;
    }

    public static void injectProfileRepository(
            FilterSearchFragment instance, ProfileRepository profileRepository) {
        instance.mProfileRepo = profileRepository;
    }
}
