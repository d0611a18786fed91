/*
 * On device boot, flags that a full synchronization is required and clears the booking-pending
 * flag.
 */
package de.meldalio.mds.mbp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.util.SettingsManager;

public class BootCompleteReceiver extends BroadcastReceiver {


    @Override
    public final void onReceive(Context context, Intent intent) {

        // reinitialize on system startup
        Log.i("BootCompleteReceiver", "MBP service initialising.");

        // Everything is requested because no sync state from before the restart is carried over
        // here.
        SyncStateManager.synchronizationRequired(context, SyncType.Everything);        

        // a booking cannot still be pending after a reboot
        SettingsManager.setBookingPending(context, false);
    }

}
