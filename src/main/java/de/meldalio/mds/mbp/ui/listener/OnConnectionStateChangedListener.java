package de.meldalio.mds.mbp.ui.listener;

/**
 * Communicate that the state of the internet connection has changed.
 */
public  interface OnConnectionStateChangedListener {

    /**
     * Called with one of the NetworkState values below when the connection changes.
     */
    void onConnectionStateChanged(NetworkState state);

    public enum NetworkState {
          WIFI_ENABLED
        , WIFI_DISABLED
        , HIPRI_ENABLED
        , HIPRI_DISABLED
        , MOBILE_ENABLED
        , MOBILE_DISABLED
    }
}
