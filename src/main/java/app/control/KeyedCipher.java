/*
 * Encrypts and decrypts strings with AES in GCM mode, using key material that subclasses supply as
 * eight string parts. Decryption and stored-key encryption use the key given to setKey, which must
 * be called first: otherwise the unguarded key.toString() throws a NullPointerException.
 * encryptWithDerivedKey instead builds its key from parts one to four. GCM calls with an explicit
 * nonce take it from buildIv, which is rebuilt on each call from the same parts, so encryption and
 * decryption agree.
 */
package app.control;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger;

public abstract class KeyedCipher {
    private static final String TAG = "se.a";
    /**
     * Null until setKey runs; read by decrypt and encryptWithStoredKey.
     */
    private Key key;

    protected abstract String getKeyPart1();

    protected abstract String getKeyPart2();

    protected abstract String getKeyPart3();

    protected abstract String getKeyPart4();

    protected abstract String getKeyPart5();

    protected abstract String getKeyPart6();

    protected abstract String getKeyPart7();

    protected abstract String getKeyPart8();

    /**
     * The key is the UTF-8 bytes of parts one to four joined, so its length must be 16, 24 or 32
     * bytes for AES; for example, four 4-character ASCII parts give 16 bytes, AES-128. The length
     * is checked only when a cipher is initialised.
     */
    private Key deriveKey() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String keyString = getKeyPart1() + getKeyPart2() + getKeyPart3() + getKeyPart4();

        byte[] bytes = keyString.getBytes("UTF-8");
        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * The nonce is parts three, four, one and two joined in that order, encoded with the platform
     * default charset.
     */
    private IvParameterSpec buildIv() {
        String keyPart1 = getKeyPart1();
        String keyPart2 = getKeyPart2();
        String keyPart3 = getKeyPart3();
        String keyPart4 = getKeyPart4();
        String keyPart5 = keyPart1;
        String keyPart6 = keyPart2;
        String merged = keyPart3 + keyPart4 + keyPart5 + keyPart6;
        byte[] ivbytes = merged.getBytes();
        return new IvParameterSpec(ivbytes);
    }

    /**
     * Security failures propagate to the caller; any other exception is logged and null is
     * returned.
     */
    public String decrypt(byte[] toDecrypt) throws GeneralSecurityException {
        Logger.verbose(TAG, "decryptDB " + key.toString());
        String decrypt = null;
        try {
            decrypt = decryptWithKey(toDecrypt, key);
        } catch (GeneralSecurityException e) {
            Logger.warn(TAG, "decrypt - throwing security exception");
            throw e;
        } catch (Exception e) {
            Logger.warn(TAG, "decrypt - non security exception. return null", e);

        }
        return decrypt;
    }

    public String decryptWithKey(byte[] toDecrypt, Key k) throws GeneralSecurityException {
        Logger.verbose(TAG, "decryptDB(k) " + k.toString());
        String decrypt = null;
        try {
            Cipher cipher = Cipher.getInstance("AES" +
                    "/GCM/NOPADDING");
            cipher.init(Cipher.DECRYPT_MODE, k, buildIv());
            byte[] decrypted = cipher.doFinal(toDecrypt);

            // Decodes with the platform default charset, matching the plain getBytes used when
            // encrypting.
            decrypt = new String(decrypted);
            return decrypt;
        } catch (GeneralSecurityException e) {
            Logger.warn(TAG, "decrypt - throwing security exception");
            throw e;
        } catch (Exception e) {
            Logger.warn(TAG, "decrypt - non security exception. return null", e);

        }
        return decrypt;
    }

    public byte[] encryptWithDerivedKey(String encrypt) {
        byte[] encrypted = null;
        try {
            // Any failure, including one while deriving the key, is logged and yields null.
            encrypted = encryptAes(encrypt, deriveKey());
        } catch (Exception e) {
            Logger.warn(TAG, "encrypt", e);
        }
        return encrypted;
    }

    /**
     * Initialised without a nonce, the cipher generates its own; it is not part of the returned
     * bytes.
     */
    public byte[] encryptAes(String encrypt, Key key) {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(encrypt.getBytes());
        } catch (Exception e) {
            Logger.warn(TAG, "encrypt", e);
        }

        return encrypted;
    }

    public byte[] encryptWithStoredKey(String encryptString) throws GeneralSecurityException {
        Logger.verbose(TAG, "encryptDB " + key.toString());

        byte[] dbEncrypt = null;
        try {
            dbEncrypt = encryptGcm(encryptString, key);
        } catch (GeneralSecurityException e) {
            Logger.warn(TAG, "encrypt - throwing security exception");
            throw e;
        } catch (Exception e) {
            Logger.warn(TAG, "encrypt - non security exception. return null", e);

        }

        return dbEncrypt;
    }

    /**
     * With the default 128-bit GCM tag appended, the output is the plaintext byte length plus 16.
     * For example, "hello" gives 21 bytes.
     */
    public byte[] encryptGcm(String encryptString, Key k) throws GeneralSecurityException {
        Logger.verbose(TAG, "encryptDB(k) " + k.toString());
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES" +
                    "/GCM/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, k, buildIv());
            encrypted = cipher.doFinal(encryptString.getBytes());

        } catch (GeneralSecurityException e) {
            Logger.warn(TAG, "encrypt - throwing security exception");
            throw e;
        } catch (Exception e) {
            Logger.warn(TAG, "encrypt - non security exception. return null", e);

        }
        return encrypted;
    }

    /**
     * Joins parts five to eight in order and returns the plain string without encrypting it.
     */
    public String buildSecret() {
        String keyPart5 = getKeyPart5();
        String keyPart6 = getKeyPart6();
        String keyPart7 = getKeyPart7();
        String keyPart8 = getKeyPart8();
        String merged = keyPart5 + keyPart6 + keyPart7 + keyPart8;
        return merged;
    }

    public void setKey(Key key) {
        this.key = key;
    }
}
