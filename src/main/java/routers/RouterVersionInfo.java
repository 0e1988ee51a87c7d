package routers;

import java.util.ArrayList;
import java.util.List;

/**
 * The app versions and router SOAP API versions with which one router model is known to work.
 */
public class RouterVersionInfo {

    /** One supported pairing of an app version and a router SOAP API version. */
    public static class SupportEntry {
        private final String appVersion;
        private final String soapVersion;

        public SupportEntry(String appVersion, String soapVersion) {
            this.appVersion = appVersion;
            this.soapVersion = soapVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getSoapVersion() {
            return soapVersion;
        }

        @Override
        public String toString() {
            return "app " + appVersion + " / soap " + soapVersion;
        }
    }

    protected final String model;
    protected final List<SupportEntry> entries = new ArrayList<>();

    public RouterVersionInfo(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void addEntry(String appVersion, String soapVersion) {
        entries.add(new SupportEntry(appVersion, soapVersion));
    }

    /**
     * The entry for exactly this app version and SOAP version, or null when the pairing is not
     * listed.
     */
    public SupportEntry getSupportEntry(String appVersion, String soapVersion) {
        for (SupportEntry entry : entries) {
            if (entry.appVersion.equals(appVersion) && entry.soapVersion.equals(soapVersion)) {
                return entry;
            }
        }
        return null;
    }

    public boolean isSupported(String appVersion, String soapVersion) {
        return getSupportEntry(appVersion, soapVersion) != null;
    }
}
