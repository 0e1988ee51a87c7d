package app.profile.ui

import android.view.View

/**
 * Data for one row of the profile feature list
 */
data class ProfileItem (
    val viewType: Int = 0,
    val name: String = "",
    val desc: String = "",
    val iconResId: Int = 0,
    val showStatus: Boolean = false,
    val id: Int = 0,
    val isDisabledForNone: Boolean = false,
    val hasRewards: Boolean = false,
    val clickListener: View.OnClickListener? = null,
    val isEnabled: Boolean = false,
    val isNew: Boolean = false
) : Comparable<ProfileItem> {


    /**
     * Enabled items sort before disabled ones, otherwise items are ordered by id.
     */
    override fun compareTo(other: ProfileItem): Int {

        // Enabled state decides first; items with the same state fall back to id order.
        // Example: enabled id 5 against disabled id 2 gives -1, so id 5 sorts first.
        return if (isEnabled != other.isEnabled) (if (isEnabled) -1 else 1) else id.compareTo(other.id)
    }

    /**
     * Two items are equal when their ids match.
     */
    override fun equals(other: Any?) = if (other == null) false else {
        // Only ids are compared, so two rows with the same id but different text count as equal.
        if (other is ProfileItem) this.id == other.id
        else false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Mutable counterpart of ProfileItem; each with-method returns the builder so calls can be
     * chained.
     */
    class ProfileItemBuilder(
        var viewType: Int = 0,
        var name: String = "",
        var desc: String = "",
        var iconResId: Int = 0,
        var showStatus: Boolean = false,
        var id: Int = 0,
        var isDisabledForNone: Boolean = false,
        var hasRewards: Boolean = false,
        var clickListener: View.OnClickListener? = null,
        var isEnabled: Boolean = false,
        var isNew: Boolean = false
    ) {

        fun withClickListener(listener: View.OnClickListener?) = apply { this.clickListener = listener }
        fun withDesc(desc: String) = apply { this.desc = desc }
        fun withDisabledForNone(disabledForNone: Boolean) = apply { this.isDisabledForNone = disabledForNone }
        fun withEnabled(enabled: Boolean) = apply { this.isEnabled = enabled }
        fun withRewards(hasRewards: Boolean) = apply { this.hasRewards = hasRewards }
        fun withIconResId(iconResId: Int) = apply { this.iconResId = iconResId }
        fun withId(id: Int) = apply { this.id = id }
        fun withName(name: String) = apply { this.name = name }
        fun withShowStatus(showStatus: Boolean) = apply { this.showStatus = showStatus }
        fun withViewType(viewType: Int) = apply { this.viewType = viewType }
        /**
         * Snapshots the current field values; later builder changes do not affect an already built
         * item. isNew has no with-method and is set only through its property.
         */
        fun build() = ProfileItem(viewType, name, desc,
            iconResId, showStatus, id, isDisabledForNone, hasRewards, clickListener, isEnabled, isNew)

    }

}
