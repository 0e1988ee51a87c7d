/*
 * Value object for one option row, holding either a string resource id or a literal display string
 * plus a view type, with equality and hashing over all three fields.
 */
package com.telleria.circlehome.ui

class DomainOptionItem(
    val strResId: Int,
    val viewType: Int,
    val displayStr: String?
) {
    constructor(strResId: Int, viewType: Int) : this(strResId, viewType, null)
    /**
     * A literal-string item gets strResId 0, so it never equals a resource-backed item whose id is
     * nonzero.
     */
    constructor(displayStr: String?, viewType: Int) : this(0, viewType, displayStr)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DomainOptionItem) return false

        if (strResId != other.strResId) return false
        if (viewType != other.viewType) return false
        return displayStr == other.displayStr
    }

    override fun hashCode(): Int {
        var result = strResId
        result = 31 * result + viewType
        result = 31 * result + (displayStr?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DomainOptionItem(strResId=$strResId, viewType=$viewType, displayStr=$displayStr)"
    }

}
