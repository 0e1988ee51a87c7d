package com.telleria.circlehome.ui.ob.admin.login

import androidx.appcompat.app.d_2
import java.io.Serializable

/**
 * Serializable, so every field a subclass adds must be serializable too.
 */
abstract class GPLoginOverride(val requestCode: Int) : Serializable {
    abstract fun onLoginError(activity: d_2, exception: Exception)
    abstract fun onLoginSuccess(token : String)
}
