/*
 * Static setters that store the coroutine dispatchers, the FilterRepository and the
 * ProfileRepository in a FilterSettingsActivity's fields, with injectLogicHelper setting
 * mDispatchers. Each setter only assigns its own field, so the three can be called in any order
 * and a later call overwrites an earlier one.
 */
package com.telleria.circlehome.filter.ui;

import com.telleria.circlehome.filter.repositories.FilterRepository;
import com.telleria.circlehome.logic.CoroutineDispatchers;
import com.telleria.circlehome.repositories.ProfileRepository;

public final class FilterSettingsInjector {

    public static void injectLogicHelper(FilterSettingsActivity instance, CoroutineDispatchers dispatchers) {
        instance.mDispatchers = dispatchers;
    }

    public static void injectFilterRepository(
            FilterSettingsActivity instance, FilterRepository filterRepository) {
        instance.mFilterRepo = filterRepository;
    }

    public static void injectProfileRepository(
            FilterSettingsActivity instance, ProfileRepository profileRepository) {
        instance.mProfileRepo = profileRepository;
    }
}
