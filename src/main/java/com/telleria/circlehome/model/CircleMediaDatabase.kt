package com.telleria.circlehome.model

import android.content.Context
import app.storage.SecureStore

class CircleMediaDatabase : SecureStore {
    private constructor(context: Context) : super(context, "CircleMedia.db")

    /**
     * Makes sure the values of the legacy database file are copied in before the store is used.
     * The constructor already does this once; later calls find the migration marker and return.
     */
    fun initialize(ctx: Context) {
        checkMigration(ctx)
    }

    companion object {
        @Volatile private var instance: CircleMediaDatabase? = null

        // Lazily created singleton, guarded by double-checked locking
        @JvmStatic
        fun get(ctx: Context): CircleMediaDatabase = instance ?: synchronized(this) {
            // The second check inside the lock stops two threads from both building an instance;
            // only the first caller's context is ever used.
            instance ?: CircleMediaDatabase(ctx).also { instance = it }
        }
    }
}
