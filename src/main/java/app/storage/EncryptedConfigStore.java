/*
 * Keeps name/value rows in a SQLite table named config and encrypts the values when the store is
 * built with encrypt set; the row named crypt is encrypted in every case. The constructor runs
 * ensureEncryptionKey, which derives a device key and uses it to read, or create and save, a
 * random AES master key kept in the crypt row. It then hands that master key to the CryptoUtils
 * instance for this database name. The task classes encrypt or decrypt other values with that
 * stored key, or with an explicit key when one is passed. Each task does its database work while
 * holding the static dbLock, so reads and writes from all stores run one at a time.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.Settings;

import com.tornevan.core.util.Validation;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import app.control.CryptoUtils;
import util.Base64Utils;
import logging.Logger;

/**
 * A storage mechanism for configuration data, which will be encrypted if requested.
 */
public abstract class EncryptedConfigStore extends SQLiteOpenHelper {
    /**
     * Per-database log tag made of the canonical class name plus the database name, so messages
     * from different stores can be told apart.
     */
    private String logTag;

    /**
     * Static, so every store instance shares it whatever its database; all three task classes
     * synchronize on it around their database work.
     */
    protected static final Object dbLock = new Object();

    /**
     * When false, values other than the crypt row are stored as plain text; the crypt row is
     * encrypted either way.
     */
    protected boolean encrypted;

    /**
     * Passed to CryptoUtils.getInstance in every crypto call, which ties the master key set in
     * ensureEncryptionKey to this database name.
     */
    protected String databaseName;

    protected EncryptedConfigStore(Context context, String name, int version, boolean encrypt) {
        super(context, name, null, version);
        logTag = EncryptedConfigStore.class.getCanonicalName() + "." + name;
        this.encrypted = encrypt;
        this.databaseName = name;
        // Runs during construction, so the database is opened (and created through onCreate if
        // needed) before the constructor returns; the fields it reads, encrypted and databaseName,
        // are assigned just above.
        ensureEncryptionKey(context);
    }

    public void ensureEncryptionKey(Context context)
    {
        // The device identifier is the usual source of key material; when the platform returns
        // null, a secret built by CryptoUtils is used instead.
        final String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String secretKey;
        if (androidID == null) {
            Logger.logWarning(logTag, "checkForKey [H.0]");

            // Generate secret key
            CryptoUtils encryptCrypto = CryptoUtils.getInstance(this.databaseName);
            secretKey = encryptCrypto.buildSecret();
        } else {
            Logger.logWarning(logTag, "checkForKey [A.1]");
            // Reverse it!
            StringBuilder reversed = new StringBuilder(androidID).reverse();
            // The identifier, its reverse and the identifier again, so the string is three times
            // as long: a 16-character ASCII identifier gives 48 bytes, and the spec below keeps
            // the first 32 (identifier plus reverse).
            secretKey = androidID + reversed.toString() + androidID;
        }
        // Key that protects the stored master key
        byte[] secretKeyAsByteArray = secretKey.getBytes(Charset.forName("UTF-8"));
        // Takes bytes 0 to 31 as a 256-bit AES key; SecretKeySpec throws IllegalArgumentException
        // when fewer than 32 bytes are present, so the secret must be at least that long in UTF-8.
        final Key key = new SecretKeySpec(secretKeyAsByteArray, 0, 32, "AES");

        // Reads the crypt row with the device key, so ReadValueTask decrypts it with
        // decryptWithKey. A missing row and a row that fails to decrypt both give null, and both
        // lead to a new master key.
        String encoded = getValueWithKey("crypt", key);

        // No stored master key yet: generate and store one
        if (encoded == null) {
            Key secret = null;
            try {
                // Fresh random 256-bit AES master key, which protects the other values from here
                // on.
                KeyGenerator kg = KeyGenerator.getInstance("AES");
                kg.init(256);
                secret = kg.generateKey();
            } catch (NoSuchAlgorithmException e) {
                Logger.logWarning(logTag, "KeyGen error: "+ e.getMessage());
            }
            CryptoUtils encryptCrypto = CryptoUtils.getInstance(this.databaseName);
            // Set before saveConfig, because WriteConfigTask encrypts the existing rows of an
            // encrypted store with the stored key.
            encryptCrypto.setKey(secret);

            // The raw key bytes become Base64 text, because StoreValueTask takes string values.
            final String encodedKey = Base64Utils.encodeBase64Url(secret.getEncoded());
            // Store value in database
            saveConfig(new ResultCallback() {
                    public void onResult(Object r) {
                        // Stores the new master key under crypt, encrypted with the device key
                        // through encryptGcm, so the next start finds it at the getValueWithKey
                        // call above.
                        storeValue3(
                                "crypt",
                                encodedKey,
                                key);
                    }
            });
        } else {
            Logger.logDebug(logTag, "existing encoded key found");
            // Decodes the stored text back to key bytes and uses the first 32 as the AES master
            // key, matching the 256-bit key generated in the other branch.
            byte[] bytes = Base64Utils.decodeBase64(encoded);
            SecretKeySpec thisKey = new SecretKeySpec(bytes, 0, 32, "AES");
            CryptoUtils z = CryptoUtils.getInstance(this.databaseName);
            z.setKey(thisKey);
        }
    }

    /**
     * Calls doInBackground directly instead of execute, so the rewrite runs synchronously on the
     * caller's thread and onPostExecute is not reached; the callback fires only from inside
     * doInBackground.
     */
    public void saveConfig(ResultCallback callback) {
        WriteConfigTask task = new WriteConfigTask(callback);
        task.doInBackground();
    }

    /**
     * Reads every row as a string into a map keyed by name; because a HashMap holds the rows, the
     * query's DESC order is not kept.
     */
    protected final HashMap<String,String> readConfig(SQLiteDatabase db) {
        HashMap<String,String> configTable = new HashMap<String,String>();

        Cursor cursor = db.query("config",
                    new String[] { "name", "value" },
                    null,
                    null,
                    null,
                    null,
                    "name DESC");

        if (cursor.getCount() <= 0) {
            Logger.logDebug(logTag, "Empty table");
            cursor.close();
            return new HashMap<>();
        }

        while (cursor.moveToNext()) {
            int nameColIdx = cursor.getColumnIndex("name");
            int valueColIdx = cursor.getColumnIndex("value");

            String name = cursor.getString(nameColIdx);
            String value;
            // A value that cannot be read as a string raises SQLiteException; that row is logged
            // and left out of the map, so WriteConfigTask never sees it.
            try {
                value = cursor.getString(valueColIdx);
            } catch (SQLiteException e) {
                Logger.logWarning(logTag, "Error getting value: " + e.getMessage());
                continue;
            }
            // Only whether the value is null gets logged; a non-null value is masked as ***.
            Logger.logDebug(logTag, String.format("{key, val}: {%s, %s}", name, value == null ? null : "***"));
            configTable.put(name, value);

        }
        cursor.close();
        return configTable;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            // Returns null instead of throwing when the database cannot be opened; each task
            // checks for null and gives up with a null or -1 result.
            db = super.getWritableDatabase();
        } catch (SQLiteException e) {
            Logger.logWarningWithThrowable(logTag, "Failed to open DB: ", e);
        }
        return db;
    }


    /**
     * Reads every row through the passed db and decrypts each value when needed.
     */
    protected final HashMap<String, String> readDecryptedConfig(SQLiteDatabase db) {
        HashMap<String,String> configTable = new HashMap<String,String>();

        Cursor cursor = db.query("config",
                new String[] { "name", "value" },
                null,
                null,
                null,
                null,
                "name DESC");

        if (cursor.getCount() <= 0) {
            Logger.logDebug(logTag, "Empty table");
            cursor.close();
            return new HashMap<>();
        }

        while (cursor.moveToNext()) {
            int nameColIdx = cursor.getColumnIndex("name");
            int valueColIdx = cursor.getColumnIndex("value");

            String name = cursor.getString(nameColIdx);
            String value = null;
            // Encrypted rows and the crypt row are read as blobs and decrypted with the master key
            // held by CryptoUtils; when decryption throws, the name maps to null.
            if (!encrypted && !"crypt".equals(name)) {
                value = cursor.getString(valueColIdx);
            } else {
                try {
                    value = CryptoUtils.getInstance(this.databaseName).decrypt(cursor.getBlob(valueColIdx));
                } catch (GeneralSecurityException e) {
                    Logger.logWarningWithThrowable(logTag, "Error decrypting value for " + name, e);
                }
            }
            Logger.logDebug(logTag, String.format("{key, val}: {%s, %s}", name, value == null ? null : "***"));
            configTable.put(name, value);
        }
        cursor.close();
        return configTable;
    }

    /**
     * Reads through ReadValueTask without an explicit key, so encrypted rows are decrypted with
     * the master key set in ensureEncryptionKey; a null name returns null without opening the
     * database.
     */
    public String getValue3(String name) {
        String retval = null;

        if (name == null) {
            Logger.logWarning(logTag, "getValue Tried to access DB using null key");
            return retval;
        }

        ReadValueTask io = new ReadValueTask();
        retval = io.doInBackground(new ConfigEntry(name, null));

        Logger.logVerbose(logTag, String.format("getValue(%s, %s)", name, retval == null ? null : "***"));
        return retval;
    }

    /**
     * Works like getValue3 but decrypts with the passed key; ensureEncryptionKey uses it to read
     * the crypt row before any master key is set.
     */
    public String getValueWithKey(String name, Key key) {
        String retval = null;

        if (name == null) {
            Logger.logWarning(logTag, "getValue Tried to access DB using null key");
            return retval;
        }

        ReadValueTask io = new ReadValueTask(key);
        retval = io.doInBackground(new ConfigEntry(name, null));

        Logger.logVerbose(logTag, String.format("getValue(%s, %s)", name, retval == null ? null : "***"));
        return retval;
    }


    /**
     * Writes or replaces one row on the calling thread; a null key means encrypted values use the
     * stored master key. Returns the row ID from insertWithOnConflict, or -1 when the value check
     * fails, the database cannot be opened or the insert fails.
     */
    public Long storeValue3(String name, String value, Key key) {
        StoreValueTask io = new StoreValueTask(key);
        Logger.logVerbose(logTag, String.format("storeValue(%s, %s)", name, value == null ? null : "***"));
        return io.doInBackground(new ConfigEntry(name, value));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            // value is declared TEXT yet encrypted rows hold blobs; SQLite keeps a blob as a blob
            // in a TEXT column, which lets WriteConfigTask tell the two apart with typeof(value).
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                              + "config (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * Name/value pair passed into the tasks; ReadValueTask also writes its result back into the
     * entry's value.
     */
    protected static class ConfigEntry {
        private String name = null;
        private String value = null;

        private ConfigEntry() {
        }

        public ConfigEntry(String name, String value) {
            this();
            this.name = name;
            this.value = value;
        }
        public String getName() {
            return name;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public String getValue4() {
            return this.value;
        }


    }

    public interface ResultCallback<T> {
        void onResult(T r);
    }

    /**
     * Writes one ConfigEntry while holding dbLock; a non-null key replaces the stored master key
     * for encryption.
     */
    protected class StoreValueTask extends AsyncTask<ConfigEntry, Integer, Long> {
        private ResultCallback callback = null;
        private Key key = null;
        public StoreValueTask(Key key) {
            this.key = key;
        }

        @Override
        protected Long doInBackground(ConfigEntry... params) {
            long response;
            synchronized (dbLock) {
                ConfigEntry entry = params[0];
                String name = entry.getName();
                // A rejected value returns -1 before the database is opened, so nothing is
                // written.
                if (!Validation.a(entry.getValue4())) {
                    Logger.logWarning(logTag, "Attempted to store null value: " + entry.getValue4() + ".");
                    return -1L;
                }

                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    if (db == null) {
                        return -1L;
                    }
                } catch (Exception e) {
                    Logger.logWarningWithThrowable(logTag, "Failed to open DB: ", e);
                    return -1L;
                }


                ContentValues values = new ContentValues();
                byte[] valueBytes = null;
                values.put("name", name);
                // The plain branch stores the string. Otherwise the value is encrypted to bytes
                // with the passed key (encryptGcm) or with the stored master key; if encryption
                // throws, valueBytes stays null and the row is written with a null value.
                if (!encrypted && !"crypt".equals(name))  {
                    values.put("value", entry.getValue4());
                } else {
                    try {
                        if(key!=null) {
                            valueBytes = CryptoUtils.getInstance(EncryptedConfigStore.this.databaseName).encryptGcm(entry.getValue4(), key);
                        } else {
                            valueBytes = CryptoUtils.getInstance(EncryptedConfigStore.this.databaseName).encryptWithStoredKey(entry.getValue4());
                        }
                    } catch (GeneralSecurityException e) {
                        Logger.logWarningWithThrowable(logTag, "Error encrypting value for " + name, e);

                    }
                    values.put("value", valueBytes);
                }

                // Because name is the primary key, CONFLICT_REPLACE turns a write to an existing
                // name into a replacement of that row; the result is the new row ID, or -1 on
                // failure.
                response = db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (response < 0) {
                    Logger.logWarning(logTag, "Failed to insert config entry");
                }
                Logger.logWarning(logTag, "Inserted config entry");
                // Each task closes the database it opened, and the next one reopens it through
                // getWritableDatabase.
                db.close();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            if (callback != null) {
                callback.onResult(aLong);
            }
        }
    }


    /**
     * Rewrites the table: reads the raw values, removes the rows it read, then inserts each value
     * again, encrypted with the stored master key when the store is encrypted.
     */
    protected class WriteConfigTask extends AsyncTask<Void, Void, Void> {

        private ResultCallback callback;

        public WriteConfigTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            synchronized (dbLock) {
                SQLiteDatabase db = getWritableDatabase();
                if (db == null) {
                    return null;
                }
                // Must run before the delete, or the existing values are lost.
                HashMap<String,String> configTable = readConfig(db);
                // Removes only rows whose value is not a blob; rows already holding encrypted
                // blobs stay in place.
                db.delete("config", "typeof(value) <> 'blob'", null);

                // The delete keeps the table, so this normally does nothing; the schema matches
                // onCreate.
                db.execSQL("CREATE TABLE IF NOT EXISTS config (name TEXT PRIMARY KEY, value TEXT)");

                for (Map.Entry<String, String> entry : configTable.entrySet()) {
                    long status;
                    ContentValues values = new ContentValues();

                    byte[] encryptedValue = null;
                    // A row stays plain only when the store is unencrypted and the name is not
                    // crypt. For example, with encrypted false a row named x is re-inserted as the
                    // same string, while in an encrypted store it becomes a blob from
                    // encryptWithStoredKey.
                    boolean plain = !encrypted && !"crypt".equals(entry.getKey());
                    try {
                        if (!plain) {
                            encryptedValue = CryptoUtils.getInstance(EncryptedConfigStore.this.databaseName).encryptWithStoredKey(entry.getValue());
                        }
                    } catch (GeneralSecurityException e) {
                        Logger.logErrorWithThrowable(logTag, "Error encrypting " + entry.getKey(), e);
                    }
                    values.put("name", entry.getKey());
                    if (plain) {
                        values.put("value", entry.getValue());
                    } else {
                        values.put("value", encryptedValue);
                    }
                    status = db.insertWithOnConflict("config",
                            null,
                            values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    if (status < 0) {
                        Logger.logWarning(logTag, "Failed to insert config entry");
                    }
                }

                // Closed before the callback, whose own writes open a fresh connection.
                db.close();
                if (callback != null) {
                    callback.onResult("success");
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null) {
                callback.onResult("success");
            }
        }
    }

    /**
     * Reads one value by name, decrypting it with the passed key when one is given and with the
     * stored master key otherwise; the result is also written into the entry.
     */
    protected class ReadValueTask extends AsyncTask<ConfigEntry, Integer, String> {
        private ResultCallback callback = null;
        private Key key;
        public ReadValueTask() {
        }

        public ReadValueTask(Key key) {
            this.key = key;
        }

        @Override
            protected String doInBackground(ConfigEntry... entry) {

            SQLiteDatabase db = null;
            ConfigEntry ent = entry[0];
            String name = ent.getName();

            synchronized (dbLock) {
                try {
                    db = getWritableDatabase();

                    if (db == null) {
                        return null;
                    }
                } catch (Exception e) {
                    Logger.logWarningWithThrowable(logTag, "Failed to open DB: ", e);
                    return null;
                }


                String valueAsString = null;
                // name is the primary key, so the query matches at most one row.
                Cursor cursor = db.query("config",
                        new String[]{"name", "value"},
                        "name=?",
                        new String[]{ent.name},
                        null,
                        null,
                        "name DESC");
                // With no row, the entry's value is cleared and null is returned after both the
                // database and the cursor are closed.
                if (cursor.getCount() <= 0) {
                    Logger.logVerbose(logTag, "No value for " + name);
                    ent.setValue(null);
                    db.close();
                    cursor.close();
                    return null;
                }
                cursor.moveToFirst();

                int valueColIdx = cursor.getColumnIndex("value");

                // Plain rows are read as text; encrypted rows and crypt are read as blobs. A
                // GeneralSecurityException is logged and leaves valueAsString null, so to callers
                // a failed decryption looks the same as a missing row.
                if (!encrypted && !"crypt".equals(name)) {
                    valueAsString = cursor.getString(valueColIdx);
                } else {
                    try {


                        if(key!=null) {
                            valueAsString = CryptoUtils.getInstance(EncryptedConfigStore.this.databaseName).decryptWithKey(cursor.getBlob(valueColIdx), key);
                        } else {
                            valueAsString = CryptoUtils.getInstance(EncryptedConfigStore.this.databaseName).decrypt(cursor.getBlob(valueColIdx));
                        }
                        if("gotoken".equalsIgnoreCase(name)) {
                            Logger.logWarning(logTag, "gotoken decrypt OK. mKey=" + key);
                        }

                    } catch (GeneralSecurityException e) {
                        if("gotoken".equalsIgnoreCase(name)) {
                            Logger.logWarning(logTag, "gotoken decrypt error. mKey=" + key);
                        }
                        Logger.logWarningWithThrowable(logTag, "Error decrypting value for " + name, e);
                    }
                }


                ent.setValue(valueAsString);
                cursor.close();

                db.close();
            }
            return (String)ent.getValue4();
        }

        @Override
        protected void onPostExecute(String returnId) {
            super.onPostExecute(returnId);
            if (callback != null) {
                callback.onResult(returnId);
            }

        }
    }


}
