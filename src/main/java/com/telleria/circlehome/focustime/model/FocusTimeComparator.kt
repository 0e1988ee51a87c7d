package com.telleria.circlehome.focustime.model

/**
 * Orders focus-time items by name as the filter lists do (app.filter.ui.FilterSettingComparator):
 * names starting with a digit sort after all others; within each group names compare ignoring
 * case.
 */
class FocusTimeComparator : Comparator<FocusTimeItem> {

    private fun startsWithDigit(item: FocusTimeItem): Boolean =
        item.name.firstOrNull()?.isDigit() == true

    override fun compare(a: FocusTimeItem, b: FocusTimeItem): Int {
        val aDigit = startsWithDigit(a)
        val bDigit = startsWithDigit(b)
        return when {
            aDigit == bDigit -> a.name.compareTo(b.name, true)
            aDigit -> 1
            else -> -1
        }
    }
}
