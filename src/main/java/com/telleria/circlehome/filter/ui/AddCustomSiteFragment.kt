/*
 * Lets the user type a website and add it as a custom filter on the activity-scoped
 * FilterSettingsViewModel. The add button normalizes the text, validates it, rejects names already
 * in the custom-site list, and then checks whether the site contains a known app's name. With no
 * match, the filter is added and the screen pops. With a match, a Yes/No dialog appears: Yes only
 * leaves, and No adds the site anyway. matchedApp is shared state that isSitePlatform sets, so it
 * must run before the dialog text and the click handlers read it.
 */
package com.telleria.circlehome.filter.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.analytics.AppEventLogger
import app.binding.AddCustomSiteBinding
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.filter.viewmodels.FilterSettingsViewModel
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AlertDialogHelper
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import java.util.Locale

class AddCustomSiteFragment : BaseBindingFragment<AddCustomSiteBinding>() {
    @Inject
    lateinit var profileRepository: ProfileRepository
    @Inject lateinit var filterRepository: FilterRepository


    /**
     * Holds the last app matched by isSitePlatform and is reset at the start of each call. That
     * method treats an id of -1 as no match.
     */
    private var matchedApp: FilterSetting = FilterSetting()

    /**
     * Compares without regard to case against the current LiveData snapshot, so "Example.com"
     * counts as a duplicate of "example.com". If the LiveData has no value yet, the result is
     * false.
     */
    private fun isExistingFilter(site: String) : Boolean {
        val viewModel = ViewModelProvider(this.requireActivity())[FilterSettingsViewModel::class.java]
        val customSites = viewModel.getCustomSitesLiveData().value
        customSites?.forEach {
            if (site.equals(it.name, true)) return true
        }
        return false
    }

    /**
     * Each setting name has its spaces removed, "+" turned into "plus" and is lowercased, then
     * tested as a substring of the site. For example, "Disney +" becomes "disneyplus" and matches
     * "disneyplus.com". When several names match, the last one in the list wins, because each
     * match overwrites matchedApp. toggleHiddenApps runs here, before the user answers the dialog.
     */
    private fun isSitePlatform(site: String) : Boolean {
        val viewModel = ViewModelProvider(this.requireActivity())[FilterSettingsViewModel::class.java]
        val allFilterSettings: List<FilterSetting>?
        matchedApp = FilterSetting()
        viewModel.resetCustomFilter()
        val level = viewModel.getLevelLiveData().value
        if (level != null) {
            // runBlocking holds the calling UI thread until all filter settings have loaded.
            allFilterSettings = runBlocking{ viewModel.loadAllFilterSettings()}
            allFilterSettings.forEach {
                val name = it.name.replace(" ", "").replace("+", "plus").lowercase(Locale.getDefault())

                if (site.contains(name) && name.isNotEmpty()) {
                    matchedApp = it
                    viewModel.setCustomFilter(it)
                }
            }
        }
        // If the level LiveData was null, nothing was loaded and matchedApp is still the fresh
        // instance set above.
        if (matchedApp.id != -1) {
            viewModel.toggleHiddenApps(matchedApp, true)
            viewModel.notifyAppsUpdated()
            return true
        } else {
            return false
        }
    }

    private fun normalizeSite(urlStr : String) : String {
        var site =urlStr
        site = site.lowercase(Locale.getDefault())
        site = site.trim()
        site = site.replace("www.", "")
        return site
    }

    /**
     * Handles keyboard submit actions. It only validates and shows or hides the warning; adding a
     * site happens only through the add button. It returns true, consuming the action, only for a
     * valid URL.
     */
    private fun handleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) : Boolean {

        if ((actionId == EditorInfo.IME_ACTION_GO) ||
            (actionId == EditorInfo.IME_ACTION_SEARCH) ||
            (actionId == EditorInfo.IME_ACTION_SEND) ||
            (actionId == EditorInfo.IME_ACTION_NEXT) ||
            (actionId == EditorInfo.IME_ACTION_DONE))
        {
            // if website is valid
            val site = normalizeSite(binding.customSiteEditText.text.toString())
            if (Validation.isValidUrl(site)) {
                binding.customWarningText.visibility = View.GONE
                UiHelper.hideKeyboard(context, v)
                return true
            } else {
                binding.customWarningText.visibility = View.VISIBLE
                return false
            }
        }
        return false
     }

    /**
     * Yes keeps the matched app and adds no custom filter; the choice is logged before leaving the
     * screen.
     */
    private fun handleYesClick(site: String, dialog: DialogInterface, which: Int) {
        AppEventLogger.trackCustomFilterNameMatch(
            context, site, matchedApp.name,
            "Yes"
        )
        dialog.dismiss()
        activity?.supportFragmentManager?.popBackStack()
    }

    private fun handleNoClick(site: String, viewModel: FilterSettingsViewModel, dialog: DialogInterface, which: Int) {
        AppEventLogger.trackCustomFilterNameMatch(
            context, site, matchedApp.name,
            "No"
        )
        // Built the same way as the no-match branch of handleAddClick, so a site added after No
        // looks the same as one added directly.
        val filterSetting = FilterSetting(-1, site, "On", true)
        filterSetting.viewType = 9
        viewModel.addCustomFilter(filterSetting)
        dialog.dismiss()
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * On invalid input, only the warning is shown and the keyboard stays open. Valid input goes
     * through the duplicate check, the platform match and then either the dialog or a direct add.
     */
    private fun handleAddClick(viewModel: FilterSettingsViewModel, v: View) {
        val site = normalizeSite(binding.customSiteEditText.text.toString())

        if (!Validation.isValidUrl(site)) {
            // show warning
            binding.customWarningText.visibility = View.VISIBLE

        } else {
            // hide warning
            binding.customWarningText.visibility = View.GONE

            // Both listeners capture the normalized site, so the dialog handlers log and add
            // exactly what was validated.
            val yesButtonListener =
                DialogInterface.OnClickListener { dialog, which ->
                    handleYesClick(site, dialog, which)
                }

            val noButtonListener =
                DialogInterface.OnClickListener { dialog, which ->
                    handleNoClick(site, viewModel, dialog, which)
                }

            // Duplicates show an alert and keep the user on this screen so they can edit the text.
            if (isExistingFilter(site)) {
                // show duplicate filter dialog
                AlertDialogHelper.showAlertFromResources(activity as Activity, R.string.customfilterexisting_title, R.string.customfilterexisting_msg, R.string.ok)

            } else {
                // check if site contains platform names
                val foundPlatform = isSitePlatform(site)
                // The title and message read matchedApp, which isSitePlatform set just above.
                if (foundPlatform) {
                    // show alert dialog
                    val title = String.format(
                        Locale.ENGLISH, getString(R.string.filter_custom_alert_title), matchedApp.name
                    )
                    val message =  String.format(Locale.ENGLISH, getString(R.string.filter_custom_alert_msg), site, matchedApp.name
                    )


                    AlertDialogHelper.showAlertWithListeners(
                        activity as Activity,
                        title,
                        message,
                        R.string.ok,
                        R.string.filter_custom_alert_no,
                        yesButtonListener,
                        noButtonListener
                    )
                } else {
                    // add custom site filter
                    val filterSetting = FilterSetting(-1, site, "On", true)
                    filterSetting.viewType = 9

                    viewModel.addCustomFilter(filterSetting)
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
            // Runs on every valid path, including after popBackStack has been requested.
            UiHelper.hideKeyboard(context, v)
        }
    }


    /**
     * Dependencies are injected here, so the injected repositories are only usable after this
     * call. The view model comes from the activity, so it is the same instance that
     * isExistingFilter and isSitePlatform look up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val component = (requireActivity().application as CircleHomeApplication).appComponent
        component.inject(this)
        val viewModel =
            ViewModelProvider(this.requireActivity())[FilterSettingsViewModel::class.java]
        binding.customSiteEditText.setOnEditorActionListener { v, actionId, event -> handleEditorAction(v, actionId, event) }
        binding.btnAddSite.setOnClickListener{v -> handleAddClick(viewModel, v) }


    }

    /**
     * Each time the fragment resumes, focus moves to the site field and the soft keyboard is
     * shown, both through the InputMethodManager and through UiHelper.
     */
    override fun onResume() {
        super.onResume()
        binding.customSiteEditText.requestFocus()
        val imm = this.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        UiHelper.showKeyboard(context, binding.customSiteEditText)
    }

    companion object {
        /**
         * Factory with no arguments; the fragment carries no bundle state.
         */
        fun create() : AddCustomSiteFragment {
            val fragment = AddCustomSiteFragment()
            return fragment
        }
    }

    /**
     * Supplies the inflate function for AddCustomSiteBinding, which backs the binding property
     * used throughout.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> AddCustomSiteBinding
        get() = { inflater, container, addToContainer ->
            AddCustomSiteBinding.inflate(inflater, container, addToContainer)
        }
}
