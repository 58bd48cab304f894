/*
 * Maps the active network to 0 for none, 1 for Wi-Fi and 2 for any other connected type.
 */
package vaya.quickfireaudit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is connected: 0 when not, 1 on Wi-Fi, 2 on mobile data.
 */
public class NetworkUtil {
    /**
     * Public, static and not final, so callers compare results against these fields.
     */
    public static int TYPE_NOT_CONNECTED = 0;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which gives 0.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            // Any connected type other than Wi-Fi returns 2, e.g. Ethernet.
            return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }
}
