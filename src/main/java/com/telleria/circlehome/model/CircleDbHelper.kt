/*
 * Keeps a single process-wide DbHelper over the "CircleMedia.db" database, created lazily on first
 * request.
 */
package com.telleria.circlehome.model

import android.content.Context
import database.DbHelper

class CircleDbHelper private constructor(ctx: Context) : DbHelper(ctx, "CircleMedia.db") {
    companion object {
        @Volatile
        private var instance: CircleDbHelper? = null

        @JvmStatic
        fun getOrCreate(ctx: Context): CircleDbHelper {
            // Double-checked locking on the volatile field creates the instance once. Later
            // callers' ctx values are ignored.
            return instance ?: synchronized(CircleDbHelper) {
                instance ?: CircleDbHelper(ctx).also{ instance = it }
            }
        }

    }

}
