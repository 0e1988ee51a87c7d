/*
 * Four filter levels, each paired with a capitalized label string.
 */
package com.telleria.circlehome.filter.model

enum class FilterLevel(val level: String) {
    KID("Kid"),
    TEEN("Teen"),
    ADULT("Adult"),
    NONE("None")
}
