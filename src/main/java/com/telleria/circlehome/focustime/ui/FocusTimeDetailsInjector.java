/*
 * Static setters that give a FocusTimeDetailsActivity its FilterRepository and FocusTimeRepository
 * by writing straight into mFilterRepo and mFocusTimeRepo; the two are independent and can run in
 * either order.
 */
package com.telleria.circlehome.focustime.ui;

import com.telleria.circlehome.filter.repositories.FilterRepository;
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository;

public final class FocusTimeDetailsInjector {

    public static void injectFilterRepository(
            FocusTimeDetailsActivity instance, FilterRepository filterRepository) {
        instance.mFilterRepo = filterRepository;
    }

    public static void injectFocusTimeRepository(
            FocusTimeDetailsActivity instance, FocusTimeRepository focusTimeRepository) {
        instance.mFocusTimeRepo = focusTimeRepository;
    }
}
