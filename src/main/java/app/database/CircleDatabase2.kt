/*
 * Provides one process-wide SecureStore named CircleMediaGo.db. It is built from the context given
 * to the first getDatabase call, and contexts passed later are ignored.
 */
package app.database

import android.content.Context
import app.storage.SecureStore

class CircleDatabase2 private constructor(context: Context) : SecureStore(context, "CircleMediaGo.db") {

    companion object {
        @Volatile
        private var instance: CircleDatabase2? = null

        // Lazily creates the shared instance with double-checked locking
        @JvmStatic
        fun getDatabase(ctx: Context): CircleDatabase2 =
            instance ?: synchronized(this) {
                instance ?: CircleDatabase2(ctx).also { instance = it }
            }
    }
}
