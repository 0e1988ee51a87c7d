/*
 * Keeps string values in an encrypted SharedPreferences file named after the store's filename, and
 * copies entries from a matching legacy database on first use. Construction runs checkMigration,
 * which does nothing once the "dbMigrated" marker holds a value; otherwise migrateDb reads each
 * matching database through LegacyMigrator, writes every entry with storeValue, then sets the
 * marker. If the keystore throws KeyStoreException, prefs stays null, so reads return null and
 * writes are not stored. dropAndRecreateAll wipes all values but puts the marker back, so the
 * legacy data is not imported again.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.telleria.circlehome.utils.AppLog
import java.io.File
import java.security.Key
import java.security.KeyStoreException

/**
 * String key/value store backed by [EncryptedSharedPreferences].
 * On first use, values from legacy databases with the same file name are copied over.
 */
abstract class SecureStore protected constructor(ctx: Context, private val filename: String) {
    /**
     * The filename is part of the log tag, so logs from different stores can be told apart.
     */
    private val storeTag = SecureStore::class.java.canonicalName + "." + filename

    /**
     * Only migrateDb takes this lock, so it stops two migrations of the same instance from
     * interleaving.
     */
    private val lock = Any()
    /**
     * This must stay declared above the init block, because Kotlin runs initializers in order and
     * checkMigration reads prefs.
     */
    private val prefs: SharedPreferences? = createPrefs(ctx, filename)

    init {
        checkMigration(ctx)
    }

    /**
     * When prefs is null the marker always reads as null, so migration is attempted on every
     * construction and its writes are dropped.
     */
    fun checkMigration(ctx: Context) {
        getValue("dbMigrated")?.let {
            // pending migration only if key missing
            return
        }
        AppLog.logDebug(storeTag, "checkForKey starting migration")
        migrateDb(ctx)
    }

    /**
     * The value is stored as text and parsed back; with default 5 and a missing key, "5" is
     * returned and parsed to 5, while non-numeric stored text throws NumberFormatException.
     */
    fun getLong(name: String, defValue: Long): Long {
        val defString = defValue.toString()
        val stringValue = getValue(name, defString)
        // The elvis covers a null prefs, where getString is never called and the default would
        // otherwise be lost.
        return (stringValue ?: defString).toLong()
    }

    fun getValue(key: String?): String? {
        return getValue(key, null, null)
    }

    fun getValue(k1: String?, k2: String?): String? {
        return getValue(k1, k2, null)
    }

    /**
     * A missing name gives defValue, but a null prefs gives null whatever the default.
     */
    fun getValue(name: String?, defValue: String?, key: Key?): String? {
        if (name == null) {
            AppLog.logWarning(storeTag, "getValue tried to access DB using null key")
            return null
        }
        val value = prefs?.getString(name, defValue)
        AppLog.logError(storeTag, "getValue($name)")
        return value
    }

    /**
     * apply writes asynchronously, so the removal may not be on disk yet when this returns.
     */
    fun deleteValue(name: String?) {
        prefs?.edit()?.remove(name)?.apply()
        AppLog.logError(storeTag, "deleteValue($name)")
    }

    /**
     * The return echoes the input value; it is not proof that anything was saved.
     */
    fun storeValue(name: String?, value: String?): String? {
        if (name == null) {
            AppLog.logWarning(storeTag, "storeValue tried to access DB using null name")
            return null
        }

        prefs?.edit()?.putString(name, value)?.apply()
        AppLog.logError(storeTag, "storeValue($name)")
        return value
    }

    /**
     * The marker is read before the clear so it can be written back afterwards; commit makes the
     * clear finish before the marker is restored.
     */
    fun dropAndRecreateAll() {
        AppLog.logError(storeTag, "dropAndRecreateAllTables START")
        val pending = getValue("dbMigrated")
        prefs?.let {
            val result = it.edit().clear().commit()
            AppLog.logDebug(storeTag, "dropAndRecreateAllTables operation completed? $result")
            storeValue("dbMigrated", pending)
            AppLog.logError(storeTag, "dropAndRecreateAllTables END")
        }
    }

    /**
     * Only a file whose name exactly equals filename is matched, so the list holds at most one
     * database.
     */
    private fun listDatabaseFiles(context: Context): List<File> {
        val fileDir = context.applicationInfo.dataDir + "/databases"
        val dir = File(fileDir)
        if (dir.exists()) {
            return dir.listFiles().filter { it.name == filename }.toList()
        }

        return emptyList()
    }

    /**
     * Opens a legacy database by file name through EncryptedConfigStore so its stored config can
     * be read.
     */
    class LegacyMigrator(context: Context, name: String) : EncryptedConfigStore(context, name, 1, true)

    /**
     * Each database is read and closed before its entries are copied, and a non-String key or
     * value fails the cast with ClassCastException. The marker is set even when no file matched.
     */
    fun migrateDb(ctx: Context) {
        synchronized(lock) {
            listDatabaseFiles(ctx).also {
                AppLog.logDebug(storeTag, "migrateDb getsqlitedbs result $it")
            }.map {
                LegacyMigrator(ctx, it.name)
            }.forEach { migrator ->
                val options = migrator.readDecryptedConfig(migrator.writableDatabase)
                migrator.close()
                options.entries.forEach {
                    AppLog.logDebug(storeTag, "copying key " + it.key)
                    storeValue(it.key as String?, it.value as String?)
                }
            }
            storeValue("dbMigrated", "true")
        }
    }

    /**
     * Gives callers the underlying preferences, which are null if createPrefs failed.
     */
    val prefs_: SharedPreferences? get() = prefs

    companion object {
        private val TAG = SecureStore::class.java.canonicalName

        /**
         * Uses a keystore master key with AES256-SIV for key names, whose fixed output lets
         * lookups by name work, and AES256-GCM for values. Only KeyStoreException is caught, so
         * other failures propagate out of the constructor.
         */
        fun createPrefs(ctx: Context, filename: String): SharedPreferences? {
            return try {
                val mainKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                EncryptedSharedPreferences.create(
                    prefsFileName(filename),
                    mainKey,
                    ctx,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (ex: KeyStoreException) {
                AppLog.logWarningWithThrowable(TAG, "Catch KeyStoreException", ex)
                null
            }
        }

        /**
         * Adds a fixed prefix to the store's filename to form the preferences file name.
         */
        protected fun prefsFileName(filename: String): String {
            return "com.tornevan.circle_$filename"
        }
    }
}
