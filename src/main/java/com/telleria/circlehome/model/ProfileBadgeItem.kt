/*
 * Pairs a profile id with its badge strings, as read by Moshi, and picks the badge to show first;
 * equality and hashing use both fields.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ProfileBadgeItem(
    private val badges: List<String>,
    private val pid: Int
) {
    fun getBadges(): List<String> {
        return badges
    }

    /**
     * Returns the first badge, in list order, that is one of the four known types; badgeTypes
     * order does not rank them. ["x","timelimit","pause"] gives "timelimit", and a list with no
     * known type gives null.
     */
    fun getPrimaryBadge(): String? {
        return badges.firstOrNull { it in badgeTypes }
    }

    fun getPid(): Int {
        return pid
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileBadgeItem) return false

        if (this.badges != other.badges) return false
        if (this.pid != other.pid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = badges.hashCode()
        result = 31 * result + pid
        return result
    }

    override fun toString(): String {
        return "ProfileBadgeItem(badges=$badges, pid=$pid)"
    }

    companion object {
        private val badgeTypes = listOf("pause", "bedtime", "focustime", "timelimit")
    }
}
