/*
 * Holds four mutable lists of app ids and URLs, split into allowed and blocked, for a focus time.
 * The class provides in-place merge and block-all operations, a deep list copy, and a per-list set
 * difference. The mutating methods change this instance, so callers sharing it should take copy()
 * first.
 */
package com.telleria.circlehome.focustime.model

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class FocusTimeFilters(
    var allowed: MutableList<Int> = ArrayList(),
    var blocked: MutableList<Int> = ArrayList(),
    var allowedURLs: MutableList<String> = ArrayList(),
    var blockedURLs: MutableList<String> = ArrayList(),
) : Serializable {

    fun isEmpty(): Boolean = allowed.isEmpty() && blocked.isEmpty() && allowedURLs.isEmpty() && blockedURLs.isEmpty()
    /**
     * Concatenation keeps duplicates: allowed [1,2] merged with [2,3] becomes [1,2,2,3]. Fresh
     * lists are assigned, so otherFilters is left unchanged and never aliased.
     */
    fun combineFilters(otherFilters: FocusTimeFilters) {
        allowed = (allowed + otherFilters.allowed).toMutableList()
        blocked = (blocked + otherFilters.blocked).toMutableList()
        allowedURLs = (allowedURLs + otherFilters.allowedURLs).toMutableList()
        blockedURLs = (blockedURLs + otherFilters.blockedURLs).toMutableList()
    }

    /**
     * Wraps each list in a new ArrayList, so adding to or clearing the copy does not affect this
     * instance.
     */
    fun copy() = FocusTimeFilters(
        ArrayList(allowed),
        ArrayList(blocked),
        ArrayList(allowedURLs),
        ArrayList(blockedURLs)
    )

    /**
     * For example, allowed [1] and blocked [2] become allowed [] and blocked [2,1]. The method
     * returns this for chaining.
     */
    fun disallowAll(): FocusTimeFilters {
        blocked.addAll(allowed)
        allowed.clear()
        blockedURLs.addAll(allowedURLs)
        allowedURLs.clear()
        return this
    }

    /**
     * For each list, keeps this instance's entries that are absent from the matching list of
     * compareFilters, and keeps its duplicates. For example, blocked [1,2,2] against [2] gives
     * [1].
     */
    fun getDiffFilters(compareFilters: FocusTimeFilters): FocusTimeFilters = FocusTimeFilters(
        allowed.filterNot { compareFilters.allowed.contains(it) }.toMutableList(),
        blocked.filterNot { compareFilters.blocked.contains(it) }.toMutableList(),
        allowedURLs.filterNot { compareFilters.allowedURLs.contains(it) }.toMutableList(),
        blockedURLs.filterNot { compareFilters.blockedURLs.contains(it) }.toMutableList()
    )
}
