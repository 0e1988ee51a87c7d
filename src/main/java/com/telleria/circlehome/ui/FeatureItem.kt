package com.telleria.circlehome.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * An item representing a feature.
 */
data class FeatureItem(
    @StringRes val titleResId: Int = 0,
    @StringRes val msgResId: Int = 0,
    @DrawableRes val iconResId: Int = 0,
    val itemType: Int = 2,
    @StringRes val headingResId: Int = 0,
    val showLabel: Boolean = false
)
