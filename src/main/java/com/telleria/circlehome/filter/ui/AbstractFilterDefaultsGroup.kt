/*
 * Gives a filter group its own settings list and returns null for the setting, option and category
 * listeners, so only the default listener is left unset here.
 */
package com.telleria.circlehome.filter.ui

import app.filter.ui.OnFilterActionListener
import com.telleria.circlehome.filter.model.FilterSetting

abstract class AbstractFilterDefaultsGroup : FilterGroup() {

    private var settings = ArrayList<FilterSetting>()

    /**
     * Open to override; returns the live list itself.
     */
    override fun getAllSettings(): ArrayList<FilterSetting> {
        return settings
    }

    override fun getSettingActionListener(): OnFilterActionListener? {
        return null
    }

    override fun getOptionActionListener(): OnFilterActionListener? {
        return null
    }

    override fun getCategoryActionListener(): OnFilterActionListener? {
        return null
    }

    companion object
}
