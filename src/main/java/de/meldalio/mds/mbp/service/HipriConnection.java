/*
 * Requests, releases and tests a high-priority mobile data route. startHipri runs initHipri on a
 * new thread, which asks ConnectivityManager to start the "enableHIPRI" feature on the mobile
 * network type; stopHipri stops the same feature on the same type. checkConnection tests
 * reachability by opening an IMAP store and sending GETQUOTAROOT. If no QUOTA response comes back,
 * it calls stopHipri itself. None of the start or stop results reach the caller; they are only
 * logged.
 */
package de.meldalio.mds.mbp.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.email.mail.MessagingException;
import com.android.email.mail.Store;
import com.android.email.mail.store.ImapResponseParser;
import com.android.email.mail.store.ImapStore;

import de.meldalio.mds.mbp.util.SettingsManager;

import java.util.List;

/**
 * Thread which will be started to establish HIPRI connection when
 * MailService is started.
 */
@Deprecated
public class HipriConnection extends Thread {
    
	private final static String LOG_TAG = HipriConnection.class.getSimpleName();
    
	private final Context mContext;
    
    /**
     * Private, so instances come only from startHipri, which starts the thread at once.
     */
    private HipriConnection(Context context){
        mContext = context;
    }
    
    /**
     * Synchronized on the thread object itself. Each startHipri call makes a new instance, so
     * separate starts are not serialized against each other.
     */
    @Override
	public synchronized void run(){
        initHipri();
    }
    
    public static void startHipri(Context context) {
        HipriConnection hipri = new HipriConnection(context);
        hipri.start();
    }
    
    /**
     * Method uses connectivity manager to establish a HIPRI connection so that mail traffic is send over the mobile connection.
     **/
    private void initHipri(){  
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null){
            Log.d(LOG_TAG, "ConnectivityManager is null, cannot try to force a mobile connection");
            return;
        }
        NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
        // The HIPRI network state is only logged; the feature is requested whatever state is
        // reported.
        Log.d(LOG_TAG, "TYPE_MOBILE_HIPRI network state: " + (mobileNetworkInfo == null ? null : mobileNetworkInfo.getState()));
        
 
        int resultInt = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
        Log.d(LOG_TAG, "startUsingNetworkFeature for enableHIPRI result: " + resultInt);
        // Only -1 is treated as a problem, and even then it is just logged.
        if(-1 == resultInt){
            Log.e(LOG_TAG, "Wrong result of startUsingNetworkFeature, maybe problems");
        }
    }
    
    /** Stops a HIPRI connection that was opened earlier **/
    public static void stopHipri(final Context context){
        Log.d(LOG_TAG, "begin of stopHipri()");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null){
            Log.d(LOG_TAG, "ConnectivityManager is null, cannot try to force a mobile connection");
            return;
        }
        
        int resultInt = cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
        Log.d(LOG_TAG, "stoptUsingNetworkFeature for enableHIPRI result: " + resultInt);
    }
    
    /**
     * Method to check if there is a data connectivity established. 
     * @return true if user has a data connection, otherwise false
     */
    public static boolean checkConnection(String storeUri, Context context) {
        Log.d(LOG_TAG, "Begin of checkConnection");
        // Marks in SettingsManager that a check has run; the flag is set before, and regardless
        // of, the check's outcome.
        if (!SettingsManager.isHipriChecked(context)) {
            SettingsManager.setHipriChecked(context);
            
        }
        ImapStore store = null;
        List<ImapResponseParser.ImapResponse> responses = null;
        try {
            // build store from uri
            store = (ImapStore) Store.getInstance(storeUri, null, !storeUri.contains("+tls"));

            // check if quota root is available
            responses = store.executeCommandForResponse("GETQUOTAROOT Inbox", false);
        } catch (MessagingException e) {
            Log.d(LOG_TAG, "Error checking connectivity", e);
        }
        
        // A MessagingException leaves responses null and falls through to the failure path.
        // Success needs at least one response whose first element equals "QUOTA"; a response list
        // without one returns false.
        if (store != null && responses != null) {
            boolean foundQuota = false;
            for (ImapResponseParser.ImapResponse response : responses) {
                if (response.get(0) != null && response.get(0).equals("QUOTA")) {
                    Log.d(LOG_TAG, "checkConnection: Got quota!");
                    foundQuota = true;
                    break;
                }
            }
            if (foundQuota) {
                store.closeAllIdleConnections();
                return true;
            }
        }
        
        // Idle connections are closed on both outcomes, but only the failure path also stops the
        // HIPRI feature.
        if (store != null) {
            store.closeAllIdleConnections();
        }
        stopHipri(context);
        return false;
    }
}
