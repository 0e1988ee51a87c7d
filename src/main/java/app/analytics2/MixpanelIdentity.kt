/*
 * Contract for what registerUser sends to Mixpanel for one kind of user.
 */
package app.analytics2

import android.content.Context

interface MixpanelIdentity {
    fun getPeopleProperties(ctx: Context): Map<String, Any>
    fun getDistinctId(ctx: Context): String?
    fun getSuperProperties(ctx: Context): Map<String, Any>
}
