/*
 * Static setters that write a FilterRepository and a FocusTimeRepository straight into a
 * DomainOptionsActivity's fields; each call replaces whatever instance that field held before.
 */
package com.telleria.circlehome.ui;

import com.telleria.circlehome.filter.repositories.FilterRepository;
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository;

public final class DomainOptionsInjector {

  public static void setFilterRepository(DomainOptionsActivity domainOptionsActivity, FilterRepository filterRepository) {
    domainOptionsActivity.mFilterRepo = filterRepository;
  }

  public static void setFocusTimeRepository(DomainOptionsActivity domainOptionsActivity, FocusTimeRepository focusTimeRepository) {
    domainOptionsActivity.mFocusTimeRepo = focusTimeRepository;
  }
}
