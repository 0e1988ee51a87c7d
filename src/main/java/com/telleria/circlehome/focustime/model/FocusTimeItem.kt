/*
 * Serializable row model for a category entry that can hold child entries of the same type in
 * childApps, with mutable enabled and expanded flags.
 */
package com.telleria.circlehome.focustime.model

import java.io.Serializable

data class FocusTimeItem(
    val categoryId: Int,
    val name: String,
    var categoryName: String?,
    var enabled: Boolean,
    val viewType: Int,
    val childApps: MutableList<FocusTimeItem> = ArrayList(),
    var expanded: Boolean = false,
    var description : String? = "",
    val parentCatId : Int = -1
) : Serializable
