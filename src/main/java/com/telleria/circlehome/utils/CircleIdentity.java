package com.telleria.circlehome.utils;

import android.content.Context;

import com.telleria.circlehome.model.CircleJwtInfo;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.tornevan.core.util.Validation;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import app.control.CryptoUtils;
import app.control.KeyedCipher;
import app.jwt.TokenParser;
import app.storage.SecureStore;

/**
 * Provides the identifiers of this app: an app id, a circle id and a
 * local secret, each cached in the secure store.
 */
public class CircleIdentity {
	private static String sAppId = null;
	private static final String logTag = "com.telleria.circlehome.utils.b";

	/**
	 * Returns the app id, cached in memory and in the secure store.
	 * If we have a token, the device id of that token is used; otherwise
	 * an id is generated from random data and hashed.
	 * @param context
	 * @return the appId
	 */
	public static String getAppId(Context context) {
		// Lookup order is memory, then the secure store, then the token's device id, then a random
		// hash. An id not already in the store is written there, so later calls stop at the store.
		if(null != sAppId) return sAppId;
		//Try to look this up from the secure store
		SecureStore sc = CircleMediaDatabase.get(context);
		sAppId = sc.getValue("appid");
		if(sAppId != null) {
			return sAppId;
		}
		String token = AdminAuthInfo.getToken(context);
		if(null != token)
		{
			String deviceId = AdminAuthInfo.getDeviceId(context);
			// A saved device id wins. Only without one is the token parsed, and the parsed id is
			// saved for next time.
			if(deviceId == null) {
				TokenParser parser = new TokenParser();
				CircleJwtInfo info = parser.parseJwt(token);
				if(null == info){
					AppLog.logDebug(logTag, "getAppId failed, circleJwtInfo null");
					return null;
				}
				deviceId = info.getDeviceId();
				AdminAuthInfo.saveDeviceId(context,deviceId);
			}
			sAppId = deviceId;
		}
		else
		{
			String strNow = "" + System.currentTimeMillis();
			String appId = context.getApplicationInfo().packageName;

			Random r = new Random();
			int randomNumber = r.nextInt();
			//Built from random data and the time; no hardware information is used.
			String hashMe = randomNumber + ".android_id." + appId + "." + strNow;
			//Now hash this into a hex app id
			AppLog.logDebug(logTag, "getAppId hashMe=" + hashMe);
			// Not reproducible, since hashToHex uses a new key on each call. The id stays stable
			// only through the store.
			sAppId = hashToHex(hashMe);
		}

		sc.storeValue("appid", sAppId);
		AppLog.logDebug(logTag, "getAppId sAppId=" + sAppId);
		return sAppId;
	}

	/**
	 * Returns the circle id, from the secure store or else from the token.
	 * @param context
	 * @return the circleId string, or null if none is found
	 */
	public static String getCircleId(Context context) {
		//First, check local in case we have an id stored already
		SecureStore sc = CircleMediaDatabase.get(context);
		String circleId = sc.getValue("vccCircleId");
		if(Validation.isNotEmpty(circleId)) {
			AppLog.logError(logTag, "getCircleId circleId="+circleId);
			return circleId;
		}

		String token = AdminAuthInfo.getToken(context);
		if(null == token){
			AppLog.logWarning(logTag, "getCircleId failed, null token");
			return null;
		}
		TokenParser parser = new TokenParser();
		CircleJwtInfo circleJwtInfo = parser.parseJwt(token);
		if(null == circleJwtInfo){
			AppLog.logDebug(logTag, "getCircleId failed, circleJwtInfo null");
			return null;
		}
		// Unlike getLocalSecret, an id taken from the token is not stored, so every call without a
		// stored id parses the token again.
		circleId = circleJwtInfo.getCircleId();
		if(circleId.isEmpty()) {
			AppLog.logWarning(logTag, "getCircleId failed, empty");
			return null;
		}

		AppLog.logWarning(logTag, "getCircleId circleId="+circleId);
		return circleId;
	}

	/**
	 * Hashes a string with a newly generated key and returns the hex form.
	 * @param msg The string to be hashed
	 * @return The hash value of the string passed in.
	 */
	public static String hashToHex(String msg) {
		StringBuilder sb = new StringBuilder();
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			int keyLength = 256;
			keyGen.init(keyLength);
			SecretKey secretKey = keyGen.generateKey();
			KeyedCipher kc = CryptoUtils.getInstance("hash");

			kc.setKey(secretKey);
			byte[] buf = kc.encryptWithDerivedKey(msg);
			// The first 32 bytes become two lowercase hex digits each, 64 characters in all, so
			// buf must hold at least 32 bytes. A negative byte prints as its unsigned value, e.g.
			// -1 as "ff".
			for (int i = 0; i < 32; i++) {
				sb.append(String.format("%02x", buf[i]));
			}
		} catch(NoSuchAlgorithmException e) {
			AppLog.logWarningWithThrowable(logTag, "",e);
			// Returns null when AES keys cannot be generated.
			return null;
		}
		return sb.toString();
	}

	/**
	 * Returns the local secret, from the secure store or else from the token.
	 * @param context
	 * @return the localSecret, or null if none is found
	 */
	public static String getLocalSecret(Context context) {
		//First, check for this local secret if it was saved off already
		SecureStore sc = CircleMediaDatabase.get(context);
		String localSecret = sc.getValue("localSecret");
		if(Validation.isNotEmpty(localSecret)) {
			AppLog.logDebug(logTag, "getLocalSecret found stored localSecret");
			return localSecret;
		}

		//if not, the only thing we have is the token, so use that to get the secret.
		String token = AdminAuthInfo.getToken(context);
		if(null == token) {
			AppLog.logWarning(logTag, "getLocalSecret failed, null token");
			return null;
		}
		TokenParser parser = new TokenParser();
		CircleJwtInfo circleJwtInfo = parser.parseJwt(token);
		if(null == circleJwtInfo){
			AppLog.logDebug(logTag, "getLocalSecret failed, circleJwtInfo null");
			return null;
		}

		//if it exists in the jwt, just cache it here for next time.
		localSecret = circleJwtInfo.getLocalSecret();
		if(localSecret.isEmpty()) {
			AppLog.logWarning(logTag, "getLocalSecret failed, empty");
			return null;
		}

		AppLog.logWarning(logTag, "getLocalSecret found in token");
		// Cached only when non-empty, so the next call returns at the store lookup.
		sc.storeValue("localSecret", localSecret);

		return localSecret;
	}

	/**
	 * Returns the admin token saved in the secure store.
	 */
	public static String getToken(Context context){
		SecureStore sc = CircleMediaDatabase.get(context);
		return sc.getValue("token");
	}

}
