package app.report

import com.telleria.circlehome.filter.model.CategoryInfo
import com.telleria.circlehome.model.CacheMediator
import java.io.Serializable
import java.util.Calendar

/**
 * Information relevant to each historical visit including
 * uid, domain name, timestamp, category info, and flagged state
 *
 * @var domain String domain name href
 * @var category CategoryInfo category info.
 * @var uid String uid of the device visited domain.
 * @var timeStamp Calendar callendar instant with hours, minutes, day, month, and year.
 * @var historyMapKey Long timestamp with date info, and hours dropped.
 * @var categoryId Int index of the category.
 * @var flagged Boolean flagged state.
 */
class LogSiteInfo(
    val uid: String? = null,
    val domain: String,
    val timeStamp: Calendar,
    var historyMapKey: Long = -1L,
    val categoryId: Int = 0,
    var flagged: Boolean = false,
    var category: CategoryInfo? = null
) : Serializable {
    /**
     * Any category passed to the constructor is always replaced here by the cached lookup for
     * categoryId, so the category argument has no lasting effect.
     */
    init {
        category = CacheMediator.getInstance().getCachedCategory(categoryId.toString())
    }

    /**
     * Parent category of each site info.
     */
    val parentCategory: CategoryInfo?
        get() = CacheMediator.getInstance().getCachedCategory(category!!.parentCatId.toString())

    /**
     * Toggles flagged category state.
     */
    fun toggleFlagged(): Boolean {
        // flagged is part of equals and hashCode, so toggling changes the hash of an instance
        // already stored in a hashed collection.
        flagged = !flagged
        return flagged
    }

    /**
     * Display state name of the object.
     */
    override fun toString(): String {
        // Only the fields that identify a visit are printed; uid, flagged and category are left
        // out.
        return "LogSiteInfo { domain: $domain, timeStamp: ${timeStamp.getTime()}, categoryId: $categoryId, historyMapKey: $historyMapKey }"
    }

    /**
     * Two LogSiteInfo objects are equal if the values of their fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        // Every field counts, including the mutable historyMapKey and flagged and the Calendar
        // timeStamp, so the same visit with a different flag is a different value.
        if (this === other) return true
        if (other !is LogSiteInfo)
            return false
        if (uid != other.uid)
            return false
        if (domain != other.domain)
            return false
        if (timeStamp != other.timeStamp)
            return false
        if (historyMapKey != other.historyMapKey)
            return false
        if (categoryId != other.categoryId)
            return false
        if (flagged != other.flagged)
            return false
        if (category != other.category)
            return false
        return true
    }

    /**
     * Standard hashcode generation used for the LogSiteInfo object.
     */
    override fun hashCode(): Int {
        // Uses the same fields as equals, so equal instances always hash the same.
        var result = uid?.hashCode() ?: 0
        result = 31 * result + domain.hashCode()
        result = 31 * result + timeStamp.hashCode()
        result = 31 * result + historyMapKey.hashCode()
        result = 31 * result + categoryId
        result = 31 * result + (if (flagged) 1 else 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        return result
    }
}
