/*
 * Contract for classes that report Mixpanel tags as string values, which may be null.
 */
package app.analytics2

import android.content.Context

interface StringPropertiesProvider {
    fun getStringProperties(ctx: Context): Map<String, String?>
}
