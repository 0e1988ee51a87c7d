package com.telleria.circlehome.ui.test

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.circlelist.SettingsItem
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TestAdminInfoRVAdapter(
    activity: AppCompatActivity
) : TestAdminItemAdapter(activity) {

    /**
     * The shared items list is cleared at once but refilled later in a Main coroutine, so it is
     * empty when this returns; the list is shown once refilled. The token expiry rows come first
     * and the createExpiryItem row is always last.
     */
    override fun refresh() {
        val mutableList: MutableList<SettingsItem> = items
        if (mutableList.isNotEmpty()) mutableList.clear()

        activity?.lifecycleScope?.launch(Dispatchers.Main) {
            mutableList.addAll(getExpirationItems(this@TestAdminInfoRVAdapter))
            mutableList.add(createExpiryItem())
            notifyDataSetChanged()
        }
    }

    private fun buildExpirationItems(): List<SettingsItem> {
        val context = context
        val mutableList: MutableList<SettingsItem> = mutableListOf()

        val circleAccessTokenExpirationItems = buildExpiryItems(
            AdminAuthInfo.getToken(context),
            "Circle Access Token Expiration:"
        )
        mutableList.addAll(circleAccessTokenExpirationItems)

        val idTokenExpirationItems = buildExpiryItems(
            AdminAuthInfo.getIdToken(context),
            "ID Token Expiration Time: "
        )
        mutableList.addAll(idTokenExpirationItems)

        // Refresh token rows appear only when Aura tokens exist and carry a refresh token. Access
        // and ID token rows are always requested.
        val refreshToken = AdminAuthInfo.getAuraTokens(context)?.refreshToken
        if (refreshToken != null) {
            val refreshTokenExpirationItems = buildExpiryItems(
                refreshToken,
                "Refresh Token Expiration Time: "
            )
            mutableList.addAll(refreshTokenExpirationItems)
        }
        return mutableList
    }

    companion object {
        @JvmStatic
        private fun getExpirationItems(adapter: TestAdminInfoRVAdapter) =
            adapter.buildExpirationItems()
    }
}
