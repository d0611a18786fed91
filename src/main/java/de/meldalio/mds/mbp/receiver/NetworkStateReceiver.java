/*
 * Listens for Wi-Fi state and connectivity broadcasts, tells the sync manager when Wi-Fi or mobile
 * data comes up, and passes every state change to the registered listeners. When a HIPRI mobile
 * link connects while the static flags forbid Wi-Fi but allow HIPRI, it requests a host route over
 * HIPRI to the provisioned store server. If a check has been armed, either by Wi-Fi connecting or
 * by setHipriCheckStarted, an AsyncTask probes that route and may mark the device as a HIPRI
 * device. The two volatile static flags carry this state from one broadcast to the next, and
 * onReceive is synchronized on the receiver instance.
 */
package de.meldalio.mds.mbp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.service.HipriConnection;
import de.meldalio.mds.mbp.service.SmsSenderService;
import de.meldalio.mds.mbp.service.SyncVoicemailService;
import de.meldalio.mds.mbp.ui.listener.OnConnectionStateChangedListener;
import de.meldalio.mds.mbp.util.NetworkStateManager;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.SettingsManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Broadcast receiver for network connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = NetworkStateReceiver.class.getSimpleName();

    // set at begin at the HIPRI route check
    private static volatile boolean sIsWifiHipriCheckStarted = false;
    /**
     * When true, the armed check ends by starting the voicemail sync instead of stopping HIPRI.
     * Only setHipriCheckStarted sets it, and onPostExecute resets it once it has been used.
     */
    private static volatile boolean sShouldSyncAfterCheck = false;
    /**
     * The set is static, so listeners registered from elsewhere are notified by whichever receiver
     * instance gets the broadcast.
     */
    private static Set<OnConnectionStateChangedListener> sListener = Collections
            .synchronizedSet(new HashSet<OnConnectionStateChangedListener>());

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "NetworkStateReceiver: Intent received.");

        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // HIPRI is started here only for a device not yet marked as a HIPRI device. Once
            // setAsHipriDevice has run, Wi-Fi connecting no longer triggers this.
            if(networkInfo.isConnected() && !SettingsManager.isHipriDevice(context) && !NetworkStateManager.WIFI_ALLOWED && NetworkStateManager.HIPRI_ALLOWED)
            {
                // create new Hipri Connection
                Log.d(LOG_TAG, "Start hipri on wlan activation");
                // The flag is armed before startHipri, so it is already set when the
                // TYPE_MOBILE_HIPRI connectivity broadcast arrives and runs the check.
                sIsWifiHipriCheckStarted = true;
                HipriConnection.startHipri(context);
            }

            // The sync manager gets the label "Wifi" here and "Data" in the mobile branch.
            // Listeners are notified whether Wi-Fi connects or drops.
            if (networkInfo.isConnected())
            {
                // notify active sync service, that we are granted
                SyncStateManager.getInstance().onNewNetworkAvailable("Wifi");
                notifyListenersAbout(OnConnectionStateChangedListener.NetworkState.WIFI_ENABLED);
            }
            else
                notifyListenersAbout(OnConnectionStateChangedListener.NetworkState.WIFI_DISABLED);

        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            NetworkInfo networkInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if(networkInfo != null)
            {
                // HIPRI handling needs a connected HIPRI network and the same pair of static flags
                // as the Wi-Fi branch. Other network types fall through to the TYPE_MOBILE check.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI && networkInfo.isConnected()
                        && !NetworkStateManager.WIFI_ALLOWED && NetworkStateManager.HIPRI_ALLOWED)
                {
                    //-- hipri routing is now possible
                    String storeUri = null;
                    try {
                        // With null as the default, a missing "isrv" provisioning value comes back
                        // as null and is handled below.
                        storeUri = ProvisioningStateManager.getValue(context, "isrv", null);
                    } catch (IllegalAccessException e) {
                        // cannot happen because of set default value;
                    }

                    // Without a store address there is no host to route to, so a status SMS is
                    // requested and HIPRI is stopped.
                    if (storeUri == null) {
                        Log.d(LOG_TAG, "no store uri available (null) - request status sms");
                        SmsSenderService.requestStatus(context);
                        HipriConnection.stopHipri(context);
                    } else {
                        boolean isRouteRequested = requestRouteThroughHipri(context, storeUri);


                        // The armed flag is cleared at once, so each arming runs at most one
                        // probe. Later HIPRI broadcasts, or any HIPRI broadcast on a device
                        // already marked, take the sync branch below.
                        if(!SettingsManager.isHipriDevice(context) && sIsWifiHipriCheckStarted){
                            sIsWifiHipriCheckStarted = false;

                            // If the route request failed or Wi-Fi is down, the armed check ends
                            // here without a probe.
                            if(isRouteRequested && NetworkStateManager.isWiFiConnectedOrConnecting(context)){
                                /*
                                 *  1. START TASK AND CHECK CONNECTION FOR HIPRI PROOF
                                 */
                                new AsyncTask<String, Void, Boolean>() {
                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        // checkConnection runs off the main thread. It receives
                                        // the store URI passed to execute and the context captured
                                        // from onReceive.
                                        return HipriConnection.checkConnection(params[0], context);
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        Log.i(LOG_TAG, "onPostExecute result: " + result);
                                        // Wi-Fi is read again because it may have dropped while
                                        // the background probe ran.
                                        boolean wlanUp = NetworkStateManager
                                                .isWiFiConnectedOrConnecting(context);

                                        // The device is marked only if the probe succeeded and
                                        // Wi-Fi is still up. After that, Wi-Fi connecting no
                                        // longer starts HIPRI and no further checks run.
                                        if(result && wlanUp){
                                            SettingsManager.setAsHipriDevice(context);
                                            Log.i(LOG_TAG, "DEVICE IS NOW A HIPRI DEVICE!");
                                            notifyListenersAbout(OnConnectionStateChangedListener.NetworkState.HIPRI_ENABLED);
                                        }

                                        // Example: after setHipriCheckStarted(true), the probe
                                        // ends with a sync and HIPRI is left up. A check armed by
                                        // Wi-Fi connecting leaves this flag false, so HIPRI is
                                        // stopped after the probe.
                                        if (sShouldSyncAfterCheck) {
                                            sShouldSyncAfterCheck = false;
                                            Log.d(LOG_TAG,
                                                    "SyncVoicemailService.startService (NetworkStateReceiver sShouldSyncAfterCheck - black magic)");
                                            SyncVoicemailService.startService(context);
                                        } else {
                                            HipriConnection.stopHipri(context);
                                        }
                                    }
                                }.execute(storeUri);
                            }
                        } else if (isRouteRequested) {

                            //2. TRY SYNC

                            // if route requested through hipri, dont stop hipri
                            Log.d(LOG_TAG,
                                    "SyncVoicemailService.startService (NetworkStateReceiver isRouteRequested - black magic)");
                            // HIPRI is left running because the sync relies on the route that was
                            // just requested.
                            SyncVoicemailService.startService(context);


                        }
                    }

                }
                else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    // Mobile data going up or down is reported the same way as Wi-Fi, with the
                    // label "Data".
                    if (networkInfo.isConnected()) {
                        // notify active sync service, that we are granted
                        SyncStateManager.getInstance().onNewNetworkAvailable("Data");
                        notifyListenersAbout(OnConnectionStateChangedListener.NetworkState.MOBILE_ENABLED);
                    }
                    else
                        notifyListenersAbout(OnConnectionStateChangedListener.NetworkState.MOBILE_DISABLED);
                }
            }
        }
    }

    /**
     * Set hipri check started (only on demand).
     * 
     * @param startSync - start sync task after route change.
     * 
     */
    public static void setHipriCheckStarted(boolean startSync) {
        // Arms the check for the next HIPRI connectivity broadcast. startSync decides whether the
        // probe ends in a sync or in HIPRI being stopped.
        sIsWifiHipriCheckStarted = true;
        sShouldSyncAfterCheck = startSync;
    }

    /**
     * Request a route through hipri to selected mbp server.
     * 
     * @param context - the application context.
     * @param storeUri - the uri for the mbp mail server.
     * @return true, if route could be set, otherwise false
     */
    private boolean requestRouteThroughHipri(Context context, String storeUri)
    {
        // Only the host extracted from storeUri gets a route, so other traffic is not sent over
        // HIPRI by this call.
        boolean isRequestedRoute;
        // otherwise hipri is not allowed
        if(!NetworkStateManager.HIPRI_ALLOWED)
        {
            // HIPRI_ALLOWED is tested again here, so the method returns false on its own when
            // HIPRI is not allowed.
            isRequestedRoute = false;
        }
        else
        {
            // only the mbp server is routed through hipri
            String mbpServer = NetworkStateManager.extractAddressFromUrl(storeUri);
            // requestRouteToHost takes the host as an int IPv4 address, so the server name is
            // resolved to that form first.
            int addr = NetworkStateManager.lookupHost(mbpServer);
            ConnectivityManager cmm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns true only if the system accepted the host route over the HIPRI network type.
            isRequestedRoute = cmm.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, addr);
        } 
        return isRequestedRoute;
    }

    /**
     * Despite the method name, listeners registered here receive every state in this receiver,
     * including mobile and HIPRI changes.
     */
    public static void addWifiStateChangedListener(OnConnectionStateChangedListener listener) {
        sListener.add(listener);
    }

    public static void removeWifiStateChangedListener(OnConnectionStateChangedListener listener) {
        sListener.remove(listener);
    }

    private void notifyListenersAbout(final OnConnectionStateChangedListener.NetworkState connected) {
        // synchronized listener handling
        for (OnConnectionStateChangedListener listener : sListener) {
            // A HashSet can hold a null entry, so null is skipped rather than called.
            if (listener != null) {
                listener.onConnectionStateChanged(connected);
            }
        }
    }
}
