/*
 * JSON model of an app entry that can be turned into a Category; the defaults fill any key missing
 * from the JSON.
 */
package com.telleria.circlehome.filter.model

import com.telleria.circlehome.model.Category
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class App(
    val id: Int = -1,
    val name: String = "",
    val onrequest: Boolean = false,
    val hidden: Boolean = false,
    val description: String = ""
) {
    /**
     * Fields are passed by position; empty strings and nulls fill the rest.
     */
    fun toCategory(): Category = Category(
        null,
        description,
        id,
        "",
        name,
        "",
        null,
        hidden,
        onrequest,
        null,
        null
    )
}
