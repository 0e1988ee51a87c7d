/*
 * Orders filter settings by name ignoring case, putting names that begin with a non-digit before
 * names that begin with a digit; two names on the same side compare alphabetically.
 */
package app.filter.ui

import com.telleria.circlehome.filter.model.FilterSetting

class FilterSettingComparator : Comparator<FilterSetting> {

    private fun eitherStartsWithDigit(o1: FilterSetting, o2: FilterSetting): Boolean {
        return startsWithDigit(o1) || startsWithDigit(o2)
    }

    private fun startsWithDigit(item: FilterSetting): Boolean {
        // An empty name throws here, since its first character is read.
        return item.name[0].isDigit()
    }

    override fun compare(a: FilterSetting, b: FilterSetting): Int {
        return if (!eitherStartsWithDigit(a, b)) {
            a.name.compareTo(b.name, true)
        } else if (startsWithDigit(a) && startsWithDigit(b)) {
            a.name.compareTo(b.name, true)
        } else {
            if (!startsWithDigit(a)) -1 else 1
        }
    }
}
