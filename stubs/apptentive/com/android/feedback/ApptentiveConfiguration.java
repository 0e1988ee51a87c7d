// Stand-in for the Apptentive feedback SDK (not served here): the app's key and signature.
package apptentive.com.android.feedback;

public final class ApptentiveConfiguration {
    final String apptentiveKey;
    final String apptentiveSignature;

    public ApptentiveConfiguration(String apptentiveKey, String apptentiveSignature) {
        this.apptentiveKey = apptentiveKey;
        this.apptentiveSignature = apptentiveSignature;
    }
}
