/*
 * Gives a filter group its own settings list and returns null for the setting, option and default
 * listeners, so only the category listener is left unset here.
 */
package com.telleria.circlehome.filter.ui

import app.filter.ui.OnFilterActionListener
import com.telleria.circlehome.filter.model.FilterSetting

abstract class AbstractFilterCategoryGroup : FilterGroup() {

    private var settings = ArrayList<FilterSetting>()

    /**
     * Final, so subclasses cannot replace it; callers get the live list itself.
     */
    final override fun getAllSettings(): ArrayList<FilterSetting> {
        return settings
    }

    override fun getSettingActionListener(): OnFilterActionListener? {
        return null
    }

    override fun getOptionActionListener(): OnFilterActionListener? {
        return null
    }

    override fun getDefaultActionListener(): OnFilterActionListener? {
        return null
    }

    companion object
}
