/*
 * Static setters that place a FilterRepository and a ProfileRepository into the matching fields of
 * an AddCustomSiteFragment; each call only assigns the reference, so until it runs the field keeps
 * its earlier value.
 */
package com.telleria.circlehome.filter.ui;

import com.telleria.circlehome.filter.repositories.FilterRepository;
import com.telleria.circlehome.repositories.ProfileRepository;

public final class AddCustomSiteInjector {

    public static void injectFilterRepository(
            AddCustomSiteFragment instance, FilterRepository filterRepository) {
        instance.filterRepository = filterRepository;
    }

    public static void injectProfileRepository(
            AddCustomSiteFragment instance, ProfileRepository profileRepository) {
        instance.profileRepository = profileRepository;
    }
}
