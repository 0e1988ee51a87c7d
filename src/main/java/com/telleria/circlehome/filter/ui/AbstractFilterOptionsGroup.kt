/*
 * Gives a filter group its own settings list and returns null for the category and default
 * listeners, so the setting and option listeners are left unset here.
 */
package com.telleria.circlehome.filter.ui

import app.filter.ui.OnFilterActionListener
import com.telleria.circlehome.filter.model.FilterSetting

abstract class AbstractFilterOptionsGroup : FilterGroup() {

    private var settings = ArrayList<FilterSetting>()

    /**
     * Returns the live list itself.
     */
    override fun getAllSettings(): ArrayList<FilterSetting> {
        return settings
    }

    override fun getCategoryActionListener(): OnFilterActionListener? {
        return null
    }

    override fun getDefaultActionListener(): OnFilterActionListener? {
        return null
    }

    companion object
}
