/*
 * Detects a SIM card swap by comparing the subscriber ID (IMSI) from the TelephonyManager with the
 * one last saved in preferences. checkSimCard reads both values and saves the current one the
 * first time it sees it or after a change. On a change it first removes the stored roaming SMS
 * preference. getInstance builds one shared instance from the application context, and that
 * instance holds the preference helper.
 */
package de.meldalio.mds.mbp.controller.sim;

import android.content.Context;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.preference.UserPreference;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

public final class SimObserverController {
    private final Context mContext;

    private final PreferenceHelper mPreferenceHelper;

    private static SimObserverController sInstance;

    /**
     * Only the first call creates the instance; later calls ignore their argument and return that
     * same object.
     */
    public static final SimObserverController getInstance(MbpApplication mbpApplication) {
        if (sInstance == null) {
            sInstance = new SimObserverController(mbpApplication.getApplicationContext());
        }
        return sInstance;
    }

    SimObserverController(Context context) {
        mContext = context;
        // The helper is fetched once here and reused by every store, load and remove call.
        mPreferenceHelper = MbpApplication.get(context).getPreferenceHelper();
    }

    public void checkSimCard() {
        /*
         * Check if previous IMSI exists and compare with current SIM card.
         * If there's a change, do whatever is needed.
         */

        final String previousImsi = loadStoredImsi();
        final String currentImsi = loadCurrentImsi();

        // A null IMSI (no SIM) leaves the saved value untouched, so taking the same card out and
        // putting it back is not seen as a change.
        if (currentImsi == null) {
            Log.d(SimObserverController.class.getSimpleName(), "No SIM card inserted");
        } else if (previousImsi == null) {
            Log.d(SimObserverController.class.getSimpleName(), "No previous SIM card info, current will be stored");
            storeImsi(currentImsi);
        } else if (!previousImsi.equals(currentImsi)) {
            Log.d(SimObserverController.class.getSimpleName(), "SIM card change has been detected");
            simCardChangeDetected();
            storeImsi(currentImsi);
        }
    }

    private void storeImsi(String imsi) {
        mPreferenceHelper.putString(UserPreference.IMSI, imsi);
    }

    @Nullable
    private String loadStoredImsi() {
        return mPreferenceHelper.getString(UserPreference.IMSI);
    }

    @Nullable
    private String loadCurrentImsi() {
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // May return null when no subscriber ID is available, which checkSimCard treats as no SIM
        // inserted.
        return manager.getSubscriberId();
    }

    private void simCardChangeDetected() {
        // Clearing the stored roaming SMS setting is the only action taken on a SIM change.
        mPreferenceHelper.remove(UserPreference.ROAMING_SMS);
    }
}
