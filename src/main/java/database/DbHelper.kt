package database

import android.content.Context
import app.storage.SecureStore

/**
 * Settings store over a [SecureStore] file. Settings and values share the one key space, so
 * getSetting reads what setValue or setSetting wrote under the same name.
 */
open class DbHelper(ctx: Context, filename: String) : SecureStore(ctx, filename) {

    fun getSetting(name: String?): String? = getValue(name)

    fun setSetting(name: String?, value: String?): String? = storeValue(name, value)

    fun setValue(name: String?, value: String?): String? = storeValue(name, value)
}
