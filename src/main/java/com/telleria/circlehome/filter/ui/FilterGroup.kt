package com.telleria.circlehome.filter.ui

import app.filter.ui.OnFilterActionListener
import com.telleria.circlehome.filter.model.FilterSetting

/**
 * A filter list adapter whose rows come from one group of settings. Each row kind gets its
 * listener from one of the action-listener methods: setting rows (type 1) from
 * getSettingActionListener, option rows (type 2) from getOptionActionListener, default rows
 * (type 8) from getDefaultActionListener and category rows (type 9) from
 * getCategoryActionListener. A group returns null for the kinds it does not show; a subclass may
 * instead override the matching callbacks method directly.
 */
abstract class FilterGroup : BaseFilterAdapter() {

    abstract fun getAllSettings(): ArrayList<FilterSetting>

    open fun getSettingActionListener(): OnFilterActionListener? = null

    open fun getOptionActionListener(): OnFilterActionListener? = null

    open fun getDefaultActionListener(): OnFilterActionListener? = null

    open fun getCategoryActionListener(): OnFilterActionListener? = null

    override fun getBackingData(): ArrayList<FilterSetting> = getAllSettings()

    override fun getCategoryCallbacks(): OnFilterActionListener? = getSettingActionListener()

    override fun getAppCallbacks(): OnFilterActionListener? = getOptionActionListener()

    override fun getToggleCallbacks(): OnFilterActionListener? = getDefaultActionListener()

    override fun getSettingCallbacks(): OnFilterActionListener? = getCategoryActionListener()
}
