/*
 * Books the service by texting a configured keyword to a configured address, with a wake-up alarm
 * that broadcasts a timeout unless it is cancelled first. Booking state lives in SettingsManager:
 * each new booking clears the failed flag and sets the pending flag. The send result and the
 * timeout arrive as broadcasts with the BOOKING_SMS_SENT and BOOKING_TIMEOUT actions.
 * cancelBookingTimeoutAlarm rebuilds the same timeout PendingIntent to remove the alarm.
 */
package de.meldalio.mds.mbp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.Log;

import de.meldalio.mds.mbp.R;

/**
 * This class takes care of calling back the service to book the voicemail-to-email service via SMS.
 */
public class BookingController {

    public static void bookService(Context context) {
        Log.d("BookingController", "Booking the service...");

        // The flags are set before the alarm and the SMS, so they already show a pending booking
        // when either broadcast fires.
        SettingsManager.setBookingFailed(context, false);
        SettingsManager.setBookingPending(context, true);
        setBookingTimeoutAlarm(context);
        sendBookingSms(context);
    }

    private static void sendBookingSms(Context context) {
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so it reports the outcome of a
        // single send.
        final PendingIntent smsSentIntent = PendingIntent.getBroadcast(
                context,
                0,
                new Intent("de.meldalio.mds.mbp.intent.action.BOOKING_SMS_SENT"),
                PendingIntent.FLAG_ONE_SHOT);
        String bookingAddress = context.getString(R.string.booking_address);
        String bookingText = context.getString(R.string.booking_keyword);

        Log.d("BookingController", String.format("Sending booking SMS '%s' to %s", bookingText, bookingAddress));
        sendTextMessage(bookingAddress, bookingText, smsSentIntent);
    }

    private static void sendTextMessage(String destinationAddress, String text, PendingIntent sentIntent) {
        final SmsManager smsManager = SmsManager.getDefault();
        // A null service centre uses the default. A null delivery intent means only the sent
        // status is reported, not delivery.
        smsManager.sendTextMessage(destinationAddress, null, text, sentIntent, null);
    }

    private static void setBookingTimeoutAlarm(Context context) {
        final PendingIntent timeoutIntent = getBookingTimeoutIntent(context);
        // The resource holds seconds; 1000L makes the multiply use long, so 60 becomes 60000 ms.
        long timeout = context.getResources().getInteger(R.integer.booking_timeout) * 1000L;
        Log.d("BookingController", String.format("Setting booking timeout for %dms from now...", timeout));
        setAlarm(context, timeout, timeoutIntent);
    }

    private static void setAlarm(Context context,  long delayMillis, PendingIntent intent) {
        final AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // elapsedRealtime counts from boot and includes sleep, so changing the wall clock does not
        // move the timeout; the WAKEUP type fires even when the device is asleep.
        final long alarmTime = SystemClock.elapsedRealtime() + delayMillis;

        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, intent);
    }

    public static void cancelBookingTimeoutAlarm(Context context) {
        Log.d("BookingController", "Cancelling booking timeout...");
        // AlarmManager matches PendingIntents by intent equality, so rebuilding the same action
        // with request code 0 finds the alarm set in setBookingTimeoutAlarm.
        final PendingIntent timeoutIntent = getBookingTimeoutIntent(context);
        cancelAlarm(context, timeoutIntent);
    }

    private static void cancelAlarm(Context context, PendingIntent intent) {
        final AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(intent);
    }

    private static PendingIntent getBookingTimeoutIntent(Context context) {
        final Intent intent = new Intent("de.meldalio.mds.mbp.intent.action.BOOKING_TIMEOUT");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

}
