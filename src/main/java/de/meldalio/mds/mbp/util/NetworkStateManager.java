/*
 * Answers connectivity questions using ConnectivityManager, the secure settings and two
 * configuration flags, mainly to decide whether IMAP traffic may go ahead. Each per-type check
 * reads the current NetworkInfo, and a null info counts as not connected. It also extracts a host
 * from a URL and resolves a host name into a packed int.
 */
package de.meldalio.mds.mbp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Checks for network states before performing mailbox or greetings-related requests
 *
 */
public final class NetworkStateManager {

    /**
     * Read when the class loads through MbpApplication.get(), so the application object must exist
     * before this class is first used.
     */
    public static final boolean WIFI_ALLOWED = MbpApplication.get().getResources().getBoolean(R.bool.wifi_usage_enabled);
    /**
     * HIPRI can only be allowed when WiFi is not, so at most one of the two flags is true.
     */
    public static final boolean HIPRI_ALLOWED = !WIFI_ALLOWED && MbpApplication.get().getResources().getBoolean(R.bool.hipri_usage_enabled);;

    private NetworkStateManager() {
    }

    /**
     * Checks if there is a data connection (3GPP+WAP)
     * Use isHipriConnected() and isMobileConnected() instead!
     */
    @Deprecated
    public static boolean isHipriConnectedOrConnecting(Context context) {
        final NetworkInfo hipriNetInfo = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE_HIPRI);
        return hipriNetInfo != null && hipriNetInfo.isConnectedOrConnecting();
    }

    /**
     * Checks if there is a data connection (3GPP+WAP)
     * Use this method instead of isHipriConnectedOrConnecting()!
     */
    public static boolean isHipriConnected(Context context) {
        final NetworkInfo hipriNetInfo = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE_HIPRI);
        return hipriNetInfo != null && hipriNetInfo.isConnected();
    }

    /**
     * Checks via reflection whether mobile data is enabled on the device.
     *
     * @return {@code true} if mobile data is enabled or its state cannot be determined, {@code false} otherwise.
     */
    public static boolean isMobileDataEnabled(Context context) {
        // Starts as true, so any failure in the reflective lookup reports data as enabled.
        boolean mobileDataEnabled = true;
        final ConnectivityManager cm = getConnectivityManager(context);
        try {
            // Looks up getMobileDataEnabled on the runtime class. Any exception, including an
            // absent method, is swallowed and leaves the default.
            final Class<?> c = Class.forName(cm.getClass().getName());
            final Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            mobileDataEnabled = (Boolean) m.invoke(cm);
        } catch (Exception e) {
        }
        return mobileDataEnabled;
    }

    public static boolean isDeviceRoamingEnabled(Context context) {
        boolean deviceRoamingEnabled = false;
        // A DATA_ROAMING value of 1 means enabled. Any other value, or a missing setting, gives
        // false.
        final int valueForDeviceRoaming = 1;

        try {
            final int roamingSetting = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING);

            if (roamingSetting == valueForDeviceRoaming) {
                deviceRoamingEnabled = true;
            }

        } catch (Settings.SettingNotFoundException e) {
            deviceRoamingEnabled = false;
        }

        return deviceRoamingEnabled;
    }

    public static boolean isMBPRoamingEnabled(Context context) {
        // Returns true for any context, so isSynchronizationAllowedWhileRoaming depends only on
        // its other three checks.
        return true;
    }

    public static boolean isMobileConnected(Context context) {
        final NetworkInfo mobNetInfo = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return mobNetInfo != null && mobNetInfo.isConnected();
    }

    public static boolean isWiFiConnected(Context context) {
        final NetworkInfo wifiNetInfo = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        return wifiNetInfo != null && wifiNetInfo.isConnected();
    }

    public static boolean isWiFiConnectedOrConnecting(Context context) {
        final NetworkInfo wifiNetInfo = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        return wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting();
    }

    public static boolean isMobileAvailable(Context context) {
        final NetworkInfo mobNetInfo = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return mobNetInfo != null && mobNetInfo.isAvailable();
    }

    public static boolean isNetworkRoaming(Context context) {
        final NetworkInfo mobNetInfo = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return mobNetInfo != null && mobNetInfo.isRoaming();
    }

    public static boolean isSynchronizationAllowedWhileRoaming(Context context) {
        // All four checks must hold: mobile connected, network roaming, app roaming allowed and
        // device data roaming on.
        return isMobileConnected(context) && isNetworkRoaming(context) && isMBPRoamingEnabled(context) && isDeviceRoamingEnabled(context);
    }

    public static boolean isImapCommunicationPossible(Context context) {
        // This is true when WiFi is allowed and connected. It is also true when WiFi is off or
        // HIPRI is up, mobile or HIPRI is connected, and the network is not roaming. Finally, it
        // is true when roaming sync is allowed. Example: with WiFi connected, WIFI_ALLOWED false
        // and no HIPRI, only the roaming clause can return true.
        return (WIFI_ALLOWED && isWiFiConnected(context))||
                ((!isWiFiConnected(context) || isHipriConnected(context)) && (isMobileConnected(context) || isHipriConnected(context)) && !isNetworkRoaming(context)
                        ||  isSynchronizationAllowedWhileRoaming(context));
    }

    private static NetworkInfo getNetworkInfo(Context context, int networkType) {
        final ConnectivityManager cm = getConnectivityManager(context);
        return cm.getNetworkInfo(networkType);
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Extracts the address part from a URL: "<protocol>://<user>:<password>@<address>:<port><urlpath>"
     * (only <address> will be extracted)
     */
    public static String extractAddressFromUrl(String url) {
        String address = url;

        // Text up to and including '@' is dropped only when '@' is not the first character. The
        // rest is then cut at the first ':', '/' and '?'. Example: "u:p@host:993/dir" becomes
        // "host".
        final int protocolEndIndex = url.indexOf("@");
        if (protocolEndIndex > 0) {
            address = address.substring(protocolEndIndex + 1);
        }

        int pos;
        pos = address.indexOf(':');
        if (pos >= 0) {
            address = address.substring(0, pos);
        }

        pos = address.indexOf('/');
        if (pos >= 0) {
            address = address.substring(0, pos);
        }

        pos = address.indexOf('?');
        if (pos >= 0) {
            address = address.substring(0, pos);
        }

        return address;
    }

    /**
     * Looks up an host name. Will return the IP or <code>-1</code> if no address could be found.
     */
    public static int lookupHost(String hosturl) {
        int ip = -1;
        InetAddress inetAddress = null;

        try {
            inetAddress = InetAddress.getByName(hosturl);
        } catch (UnknownHostException e) {
            // An unresolvable name returns -1.
            return ip;
        }

        final byte[] addrp = inetAddress.getAddress();
        ip = ((addrp[3] & 0xFF) << 24)
                | ((addrp[2] & 0xFF) << 16)
                | ((addrp[1] & 0xFF) << 8)
                | (addrp[0] & 0xFF);
        return ip;
    }
}
