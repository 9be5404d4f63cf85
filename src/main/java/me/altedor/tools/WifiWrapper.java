package me.altedor.tools;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiWrapper {
    private WifiManager manager;

    public WifiWrapper(Context context) {
        this.manager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The Wi-Fi address in dotted form. WifiInfo keeps it as an int, lowest byte first.
     */
    public String getWifiIpAddressString() {
        int ip = this.manager.getConnectionInfo().getIpAddress();

        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
