package lockcode

import android.content.Context
import com.telleria.circlehome.model.CircleMediaDatabase

/**
 * The app lock code (PIN). The code itself is kept in the secure store; the lock counts as
 * enabled while a code is stored.
 */
object LockCodePrefs {

    fun getLockCode(ctx: Context): String? = LockCodeStore.getLockCode(ctx)

    fun isLockCodeEnabled(ctx: Context): Boolean = LockCodeStore.isLockCodeEnabled(ctx)

    fun isPinEnabled(ctx: Context): Boolean = LockCodeStore.isLockCodeEnabled(ctx)

    object LockCodeStore {
        private const val KEY_LOCK_CODE = "lockCode"

        @JvmStatic
        fun getLockCode(ctx: Context): String? = CircleMediaDatabase.get(ctx).getValue(KEY_LOCK_CODE)

        @JvmStatic
        fun setLockCode(ctx: Context, code: String?) {
            CircleMediaDatabase.get(ctx).storeValue(KEY_LOCK_CODE, code)
        }

        @JvmStatic
        fun clearLockCode(ctx: Context) {
            CircleMediaDatabase.get(ctx).deleteValue(KEY_LOCK_CODE)
        }

        @JvmStatic
        fun isLockCodeEnabled(ctx: Context): Boolean = !getLockCode(ctx).isNullOrEmpty()

        @JvmStatic
        fun isLockEnabled(ctx: Context): Boolean = isLockCodeEnabled(ctx)

        /** Forgets everything about the lock, as on sign-out. */
        @JvmStatic
        fun clear(ctx: Context) {
            clearLockCode(ctx)
        }
    }
}
