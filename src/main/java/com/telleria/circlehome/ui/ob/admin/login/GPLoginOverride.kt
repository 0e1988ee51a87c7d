/*
 * A Serializable login callback carrying a request code; subclasses handle failure with the
 * activity and success with a token.
 */
package com.telleria.circlehome.ui.ob.admin.login

import androidx.appcompat.app.AppCompatActivity
import java.io.Serializable

abstract class GPLoginOverride(val requestCode: Int) : Serializable {
    abstract fun onLoginError(activity: AppCompatActivity, exception: Exception?)
    abstract fun onLoginSuccess(token : String)
}
