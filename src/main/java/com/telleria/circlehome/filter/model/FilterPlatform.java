/*
 * Subclass of FilterSetting that adds no fields or methods.
 */
package com.telleria.circlehome.filter.model;

public class FilterPlatform extends FilterSetting {
}
