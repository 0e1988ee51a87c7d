/*
 * Pairs a pid with its FocusTime list; assignPidToFocusTimes writes that pid into each element in
 * place and returns them in order.
 */
package com.telleria.circlehome.focustime.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FocusTimeQueryItem
    (
    val pid : Int,
    val focustimes : List<FocusTime>
) {

    fun assignPidToFocusTimes() : List<FocusTime> {
        val focusTimeWithPid : List<FocusTime> = focustimes.map {
                t -> t.pid = pid
            t
        }
        return focusTimeWithPid
    }

}
