/*
 * Keeps one CryptoUtils per context string, created on first request and logged, and supplies the
 * KeyedCipher base class with eight fixed key-part strings.
 */
package app.control;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * Supplies the key parts for {@link KeyedCipher}, one instance per context.
 */
public class CryptoUtils extends KeyedCipher {
    private static final String TAG = "se.q";
    /**
     * Stays null until the first getInstance call, not class load, and then maps each context
     * string to its single instance.
     */
    private static Map<String,CryptoUtils> instances=null;

    public static CryptoUtils getInstance(String context) {
        if(instances==null){
            instances = new HashMap<String, CryptoUtils>();
        }
        // A context seen before returns the stored instance, so repeated calls with equal strings
        // share one object; HashMap also accepts null as a context key.
        Object instance = instances.get(context);
        if(instance==null){
            instance=new CryptoUtils();
            instances.put(context,(CryptoUtils)instance);
            Logger.d(TAG, "Instantiated new cryptoutils for " + context);
        }
        return (CryptoUtils)instance;
    }



    @Override
    protected String getKeyPart1() {
        return "KEYPART1";//8 chars
    }

    @Override
    protected String getKeyPart2() {
        return "KEYPART2";//8 chars
    }

    @Override
    protected String getKeyPart3() {
        return "KEYPART3";//8 chars
    }

    @Override
    protected String getKeyPart4() {
        return"KEYPART4";//8 chars
    }

    @Override
    protected String getKeyPart5() {
        return "KEY_PART_5";//10 chars
    }

    @Override
    protected String getKeyPart6() {
        return "KEY_PART_6";//10 chars
    }

    @Override
    protected String getKeyPart7() {
        return "KEY_PART_7";//10 chars
    }

    @Override
    protected String getKeyPart8() {
        return "KEY_PART_8";//10 chars
    }
}
