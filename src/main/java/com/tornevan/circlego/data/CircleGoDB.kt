/*
 * Lazily creates one shared SecureStore over "CircleMediaGo.db" and hands that same instance to
 * every caller.
 */
package com.tornevan.circlego.data

import android.content.Context
import app.storage.SecureStore

class CircleGoDB private constructor(context: Context) :
    SecureStore(context, "CircleMediaGo.db") {

    companion object {
        @Volatile private var INSTANCE: CircleGoDB? = null

        @JvmStatic
        fun fromContext(context: Context): CircleGoDB =
            getOrCreate(context)

        // Double-checked locking so only one database instance is created
        private fun getOrCreate(ctx: Context): CircleGoDB {
            val inSync = INSTANCE
            // Once set, callers return here without taking the lock.
            if (inSync != null) return inSync

            synchronized(this) {
                val cross = INSTANCE
                // Another thread may have created the instance between the first check and
                // acquiring the lock.
                if (cross != null) return cross

                // Only the first caller's context is used; later contexts are ignored.
                val created = CircleGoDB(ctx)
                INSTANCE = created
                return created
            }
        }
    }
}
