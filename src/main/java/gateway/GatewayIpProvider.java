package gateway;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * Gives the address of the gateway of the Wi-Fi network the phone is on, as the DHCP lease
 * reported it.
 */
public class GatewayIpProvider {

    /**
     * The gateway address as a dotted string, or null when there is no Wi-Fi or no gateway.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            return null;
        }
        DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        return Formatter.formatIpAddress(dhcpInfo.gateway);
    }
}
