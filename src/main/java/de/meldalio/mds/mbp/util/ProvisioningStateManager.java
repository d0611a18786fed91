package de.meldalio.mds.mbp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.tpd.vvm.commons.utils.ThreeState;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the values of the last STATUS SMS of the backend and the provisioning state they give.
 * Nothing is known on a fresh install, so the state starts as UNKNOWN.
 */
public final class ProvisioningStateManager {
    private static final String TAG = "ProvisioningStateManager";

    /** The preferences file that holds the STATUS values, each under its own key. */
    private static final String PREFERENCES = "provisioning";
    private static final String KEY_STATE = "st";
    private static final String KEY_RETURN_CODE = "rc";
    private static final String KEY_SUBSCRIBED = "subscribed";
    private static final String KEY_STORE_URI = "isrv";
    /** The backend's return code for a client that it does not support. */
    private static final String RETURN_CODE_CLIENT_UNKNOWN = "6";

    /**
     * The state sent in the "st" value: N(ew) and R(eady) may connect, P(rovisioned) has no
     * prepaid credit, B(locked) is blocked; anything else is UNKNOWN.
     */
    public enum ProvisioningState {
        UNKNOWN, NEW, READY, PROVISIONED, BLOCKED;

        static ProvisioningState fromStatus(String status) {
            if ("N".equals(status)) return NEW;
            if ("R".equals(status)) return READY;
            if ("P".equals(status)) return PROVISIONED;
            if ("B".equals(status)) return BLOCKED;
            return UNKNOWN;
        }
    }

    private static ProvisioningState sState;

    private ProvisioningStateManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored state; later calls read it again.
     */
    public static synchronized void init(Context context) {
        sState = ProvisioningState.fromStatus(prefs(context).getString(KEY_STATE, null));
    }

    private static synchronized ProvisioningState getState(Context context) {
        if (sState == null) {
            init(context);
        }
        return sState;
    }

    public static boolean isInStateUnknown(Context context) {
        return getState(context) == ProvisioningState.UNKNOWN;
    }

    public static boolean isProvisioned(Context context) {
        return getState(context) != ProvisioningState.UNKNOWN;
    }

    public static boolean isInStateProvisioned(Context context) {
        return getState(context) == ProvisioningState.PROVISIONED;
    }

    public static boolean isInStateBlocked(Context context) {
        return getState(context) == ProvisioningState.BLOCKED;
    }

    /**
     * The mailbox can be reached: the state allows it and the server is known.
     */
    public static boolean isConnectable(Context context) {
        ProvisioningState state = getState(context);
        return (state == ProvisioningState.NEW || state == ProvisioningState.READY)
                && prefs(context).getString(KEY_STORE_URI, null) != null;
    }

    public static boolean isDeviceBlacklisted(Context context) {
        return RETURN_CODE_CLIENT_UNKNOWN.equals(prefs(context).getString(KEY_RETURN_CODE, null));
    }

    /**
     * A value of the last STATUS SMS, or def when it had none.
     *
     * @throws IllegalAccessException while the state is unknown, as no STATUS was taken yet
     */
    public static String getValue(Context context, String key, String def) throws IllegalAccessException {
        if (isInStateUnknown(context)) {
            throw new IllegalAccessException("No provisioning values in state UNKNOWN");
        }
        return prefs(context).getString(key, def);
    }

    public static void setUserSubscribed(Context context, boolean subscribed) {
        prefs(context).edit().putString(KEY_SUBSCRIBED, (subscribed ? ThreeState.TRUE : ThreeState.FALSE).name()).commit();
    }

    public static boolean isUserDefinitelyNotSubscribed(Context context) {
        return ThreeState.FALSE.name().equals(prefs(context).getString(KEY_SUBSCRIBED, ThreeState.UNKNOWN.name()));
    }

    /**
     * Stores the values of a STATUS SMS in place of the last ones and takes the state from them.
     * A change of state is posted on the AppBus when notify is set.
     */
    public static void updateProvisioningState(Context context, HashMap<String, String> values, boolean notify) {
        ProvisioningState oldState = getState(context);
        boolean wasBlacklisted = isDeviceBlacklisted(context);

        SharedPreferences.Editor editor = prefs(context).edit();
        String subscribed = prefs(context).getString(KEY_SUBSCRIBED, null);
        editor.clear();
        if (subscribed != null) {
            editor.putString(KEY_SUBSCRIBED, subscribed);
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            editor.putString(value.getKey(), value.getValue());
        }
        editor.commit();

        ProvisioningState newState;
        synchronized (ProvisioningStateManager.class) {
            sState = newState = ProvisioningState.fromStatus(values.get(KEY_STATE));
        }
        Log.d(TAG, "Provisioning state " + oldState + " -> " + newState);

        boolean blacklisted = isDeviceBlacklisted(context);
        if (blacklisted != wasBlacklisted) {
            MbpApplication.setBlacklistedComponentsState(!blacklisted);
        }

        if (newState != oldState) {
            if (oldState == ProvisioningState.UNKNOWN) {
                // the booking has been answered
                BookingController.cancelBookingTimeoutAlarm(context);
                SettingsManager.setBookingPending(context, false);
            } else if (newState == ProvisioningState.UNKNOWN) {
                Util.handleAccountDeletion(context);
            }
            if (isConnectable(context)) {
                SyncStateManager.synchronizationRequired(context, SyncType.Everything);
            }
            if (notify) {
                AppBus.getInstance().post(newState);
            }
        }
    }
}
