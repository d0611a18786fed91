/*
 * Reacts to the two booking outcome broadcasts: the send result of the booking SMS and the booking
 * timeout. A failed send cancels the timeout alarm. Both a failed send and a timeout then mark the
 * booking failed, clear the pending flag and broadcast BOOKING_FAILED.
 */
package de.meldalio.mds.mbp.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.meldalio.mds.mbp.util.BookingController;
import de.meldalio.mds.mbp.util.SettingsManager;

/**
 * Handles the outcome of a booking SMS: send result and booking timeout.
 */
public class BookingReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("BookingReceiver", String.format("Received Intent: %s", intent));
        String action = intent.getAction();

        if (action == null) {
            Log.w("BookingReceiver", "Intent action missing");
        } else if (action.equals("de.meldalio.mds.mbp.intent.action.BOOKING_SMS_SENT")) {
            // getResultCode holds the result set by the sender of this broadcast, and any value
            // other than RESULT_OK is treated as a failed send.
            if (getResultCode() == Activity.RESULT_OK) {
                Log.i("BookingReceiver", "Booking SMS was sent successfully");
            } else {
                Log.i("BookingReceiver", "Failed to send booking SMS");
                // The timeout alarm is cancelled before the failure is handled, so the timeout
                // branch cannot run the failure handling again for this booking.
                BookingController.cancelBookingTimeoutAlarm(context);
                handleBookingFailure(context);
            }

        } else if (action.equals("de.meldalio.mds.mbp.intent.action.BOOKING_TIMEOUT")) {
            Log.i("BookingReceiver", "Booking timed-out; no response was received...");
            handleBookingFailure(context);
        }

    }

    private static void handleBookingFailure(Context context) {
        SettingsManager.setBookingFailed(context, true);
        SettingsManager.setBookingPending(context, false);

        // Both flags are written before this broadcast, so receivers of BOOKING_FAILED already see
        // the failed, non-pending state.
        Intent gotoStartScreenIntent = new Intent("de.meldalio.mds.mbp.intent.action.BOOKING_FAILED");
        context.sendBroadcast(gotoStartScreenIntent);
    }
}
