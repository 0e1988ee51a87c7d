/*
 * Holds the settings gathered for pairing a hardware unit: its local host and token, the Wi-Fi
 * network name and password, its cuuid, and a hotspot name. Only the host, token and cuuid can
 * change after construction; the other three stay as passed.
 */
package app.setup2;

import java.util.Locale;

public class HardwareConfig {

    private String hwLocalHost;
    private String localToken;
    private String networkName;
    private String networkPassword;
    private String cuuid;
    private String hotspotName;

    public HardwareConfig(String hwLocalHost, String localToken, String networkName,
            String networkPassword, String cuuid, String hotspotName) {
        this.hwLocalHost = hwLocalHost;
        this.localToken = localToken;
        this.networkName = networkName;
        this.networkPassword = networkPassword;
        this.cuuid = cuuid;
        this.hotspotName = hotspotName;
    }

    public String getCuuid() {
        return cuuid;
    }

    public String getHotspotName() {
        return hotspotName;
    }

    public String getHwLocalHost() {
        return hwLocalHost;
    }

    public String getLocalToken() {
        return localToken;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPassword() {
        return networkPassword;
    }

    public void setCuuid(String cuuid) {
        this.cuuid = cuuid;
    }

    public void setHwLocalHost(String hwLocalHost) {
        this.hwLocalHost = hwLocalHost;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    @Override
    public String toString() {
        // Locale.US keeps the output the same whatever the device locale; each value goes through
        // its getter, and a null prints as the text null.
        return String.format(Locale.US,
                "hwlocalHost=%s, localToken=%s, networkName=%s, networkPW=%s, cuuid=%s, hotspotName=%s",
                getHwLocalHost(),
                getLocalToken(),
                getNetworkName(),
                getNetworkPassword(),
                getCuuid(),
                getHotspotName());
    }
}
