/*
 * Replays a crash saved on an earlier run to Crashlytics, then closes at once. onCreate calls
 * sendCrashReport, which reads the "crashOccurred" value from CircleMediaDatabase. It decodes that
 * value from Base64 and Java-deserializes it into a Throwable. It then records the Throwable with
 * FirebaseCrashlytics and deletes the stored value. Because finish follows straight after, the
 * layout is only shown briefly.
 */
package com.telleria.circlehome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Base64InputStream;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AppLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tornevan.circle.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ConfirmCrashReportActivity extends BaseActivity {
	private static final String TAG = ConfirmCrashReportActivity.class.getName();

	private void sendCrashReport() {
		AppLog.logDebug(TAG, "ConfirmCrashReportActivity sendReport");
		String b64Str = CircleMediaDatabase.get(getApplicationContext()).getValue("crashOccurred");
		Throwable lastException = null;

		// A null or blank value means no crash was stored, so lastException stays null and the
		// method returns below without changing the database.
		if (b64Str == null) {
			AppLog.logDebug(TAG, "Skipping deserialization null b64 string");
		} else if (b64Str.trim().isEmpty()) {
			AppLog.logDebug(TAG, "Skipping deserialization empty b64 string");
		} else {
			// The stored text is Base64 of a serialized object, so bytes flow from bais through
			// the Base64 decoder into the ObjectInputStream.
			final ByteArrayInputStream bais = new ByteArrayInputStream(b64Str.getBytes());
			final Base64InputStream b64iStream = new Base64InputStream(bais, Base64.DEFAULT);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(b64iStream);
				lastException = (Throwable) ois.readObject();
			} catch (Exception e) {
				CircleMediaDatabase.get(getApplicationContext()).deleteValue("crashOccurred");
				AppLog.logWarningWithThrowable(TAG, "error decoding serializable throwable", e);
			} finally {
				// Errors while closing are only logged, so they cannot cancel a report once
				// readObject has produced the Throwable.
				try {
					bais.close();
					b64iStream.close();
					if (ois != null) {
						ois.close();
					}
				} catch (IOException e) {
					AppLog.logWarningWithThrowable(TAG, "sendReport IOException", e);
				} catch (Exception e) {
					AppLog.logWarningWithThrowable(TAG, "sendReport Exception", e);
				}
			}
		}

		if (lastException == null) {
			// No previous crash to look at, do nothing
			return;
		}

		AppLog.logDebug(TAG, "About to log exception with crashlytics");
		FirebaseCrashlytics.getInstance().recordException(lastException);
		AppLog.logDebug(TAG, "FirebaseCrashlytics.getInstance().recordException(lastException);");
		AppLog.logDebug(TAG, "Clearing crash occurred flag");
		// The entry is deleted only after recordException returns, so it is still stored if that
		// call throws.
		CircleMediaDatabase.get(getApplicationContext()).deleteValue("crashOccurred");
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		AppLog.logDebug(TAG, "onActivityResult data=" + data + ",reqCode=" + reqCode + ",resultCode=" + resultCode);
	}

	@Override
	protected void onCreate(Bundle savedState) {
		AppLog.logDebug(TAG, "ConfirmCrashReportActivity onCreate");
		super.onCreate(savedState);
		setContentView(R.layout.activity_confirmcrashreport);

		final boolean checkingCrashReport = true;
		AppLog.logDebug(TAG, "ConfirmCrashReportActivity checkingAlwaysSend " + checkingCrashReport);

		// The report runs synchronously inside onCreate, and finish follows so the screen never
		// waits for the user.
		sendCrashReport();
		finish();
	}
}
