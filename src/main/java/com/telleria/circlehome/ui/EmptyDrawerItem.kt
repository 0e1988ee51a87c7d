/*
 * A drawer item that ignores the activity it is given and changes nothing.
 */
package com.telleria.circlehome.ui

import android.app.Activity

class EmptyDrawerItem : ActivityAware() {
    override fun setActivity(act: Activity?) {
        // Empty item
    }
}
