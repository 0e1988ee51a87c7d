/*
 * isPostOreo is true only for SDK levels above Oreo (26), so Oreo itself gives false.
 */
package app.compat

import android.os.Build

object BuildVersionHelper {

    val isPostOreo: Boolean get() = Build.VERSION.SDK_INT > Build.VERSION_CODES.O
}
