/*
 * Reads the name of the WiFi network the device is connected to, through the system WifiManager.
 */
package at.lineapp.cast.utils.network;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    /**
     * The connected WiFi's SSID without the quotes Android puts around it.
     */
    public static String getSSIDName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi.getConnectionInfo().getSSID();
        // Only a quoted value is trimmed. The length check stops a lone quote from matching both
        // ends.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
