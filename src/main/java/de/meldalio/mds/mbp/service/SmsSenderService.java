/*
 * Sends a STATUS text message to a configured address and throttles repeats with a backoff kept in
 * static fields shared by every instance in the process. Each start runs through onStart, which
 * stops early when the user is known not to be subscribed, the SIM is not ready, roaming rules
 * forbid SMS or the SIM fails validation, and otherwise sends only once the current delta has
 * passed since the last attempt. The send result returns as a broadcast to mSmsUpdateReceiver,
 * which adjusts the backoff, manages alarm-based retries and stops the service when no results are
 * pending. initStatus resets the backoff before requesting a send.
 */
package de.meldalio.mds.mbp.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.preference.UserPreference;
import de.meldalio.mds.mbp.util.NetworkStateManager;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.Util;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

public class SmsSenderService extends Service
{
  private static final String ACTION_STATUS_SMS_SENT = "de.meldalio.mds.mbp.intent.action.STATUS_SMS_SENT";
  private static final String ARG_SCHEDULE_RETRY_LIMIT = "SmsSenderService.FAILED_SMS_RETRIES_COUNT";
  private static int sSentMessageCount = 0;
  /**
   * Backoff in milliseconds, starting at 300000 (five minutes) and tripled after each successful
   * send up to MAX_DELTA.
   */
  private static long sCurrentDelta = 300000L;
  /**
   * Starting at minus the delta makes elapsedRealtime minus this value exceed the delta whenever
   * elapsed time is positive, so the first request sends at once.
   */
  private static long sLastAttemptTime = -sCurrentDelta;
  private static long sLastSuccessfulSend = -sCurrentDelta;
  private static final long MAX_DELTA = 14400000L;
  private static final String TAG = "SmsSenderService";
  private static final int sScheduleMaxFailRetries = 10;
  private SharedPreferences mPrefs;
  private PreferenceHelper mPreferenceHelper;
  /**
   * Count of send results still awaited; guarded by synchronizing on mSmsUpdateReceiver and used
   * to decide when stopSelf may run.
   */
  private int mSmsUpdateRequestCount;
  private final BroadcastReceiver mSmsUpdateReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      switch (getResultCode())
      {
        case Activity.RESULT_OK:
          // Example: 300000 becomes 900000, then 2700000, then 8100000, then 24300000, which the
          // cap lowers to 14400000 (four hours).
          sCurrentDelta *= 3.0;
          if (sCurrentDelta > MAX_DELTA)
            sCurrentDelta = MAX_DELTA;
          // Recording the attempt time as the last success lets the failure branch tell a fresh
          // attempt from one whose result was already handled.
          sLastSuccessfulSend = sLastAttemptTime;
          sSentMessageCount++;
          
          if (sSentMessageCount >= 1)
          {
            ProvisioningStateManager.setUserSubscribed(context, false);
          }
          
          // A success cancels any pending retry alarm and clears the persisted failure count.
          cancelRetries();
          resetScheduleRetryLimit();
          break;
        default:
          // Only the first failure result of an attempt schedules a retry.
          if (SmsSenderService.sLastAttemptTime != SmsSenderService.sLastSuccessfulSend)
            scheduleRetryWithLimit();
          else
            Log.d("SmsSenderService", "Ignoring multiple sms send failed results.");
          // Making both times equal sends any later failure result for this attempt to the ignore
          // branch, and since the last success is older, the next onStart may send again without
          // waiting a full delta.
          sLastAttemptTime = sLastSuccessfulSend;
          break;
      }
      
      // Each result consumes one pending send; the last one stops the service.
      synchronized (mSmsUpdateReceiver)
      {
        mSmsUpdateRequestCount--;
        if (mSmsUpdateRequestCount == 0)
        {
          stopSelf();
        }
      }
    }
  };
  
  /**
   * Resets the send state and requests a STATUS SMS send.
   */
  public static void initStatus(Context context)
  {
    // These fields are static, so the reset applies to every later start in this process.
    sSentMessageCount = 0;
    sCurrentDelta = 300000L;
    sLastAttemptTime = -sCurrentDelta;
    sLastSuccessfulSend = -sCurrentDelta;
    requestStatus(context);
  }
  
  /**
   * Starts (requests) a STATUS SMS send.
   */
  public static void requestStatus(Context context)
  {
    Intent statusRequest = new Intent(context, SmsSenderService.class);
    // The request passes through onStart, so its checks and the throttle still apply.
    context.startService(statusRequest);
  }
  
  @Override
  public final IBinder onBind(Intent intent)
  {
    return null;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    mSmsUpdateRequestCount = 0;
    
    mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    mPreferenceHelper = MbpApplication.get(this).getPreferenceHelper();
    
    // The receiver is tied to this service instance and removed in onDestroy, so send results are
    // only handled while the service runs.
    registerReceiver(mSmsUpdateReceiver, new IntentFilter(ACTION_STATUS_SMS_SENT));
  }
  
  @Override
  public void onDestroy()
  {
    unregisterReceiver(mSmsUpdateReceiver);
    super.onDestroy();
  }
  
  @Override
  public final void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
    
    if (ProvisioningStateManager.isUserDefinitelyNotSubscribed(this))
    {
      stopSelf();
    }
    else
    {
      TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // When the SIM is not ready, a retry alarm is set without touching the persisted failure
      // count, so this path has no retry limit.
      if (telMgr.getSimState() != TelephonyManager.SIM_STATE_READY)
      {
        scheduleRetry();
        stopSelf();
      }
      else
      {
        boolean roamingEnabled = NetworkStateManager.isDeviceRoamingEnabled(this);
        // SMS is allowed when not roaming, or when roaming and the ROAMING_SMS user preference is
        // true.
        boolean allowSmsTraffic = !roamingEnabled || mPreferenceHelper.getBoolean(UserPreference.ROAMING_SMS);
        if (!allowSmsTraffic)
        {
          stopSelf();
        }
        else
        {
          boolean permitted = Util.isSimCardValid(this);
          if (!permitted)
          {
            Log.i(TAG, "User is not a T-Mobile customer; will not query status.");
            
            ProvisioningStateManager.setUserSubscribed(this, false);
            stopSelf();
          }
          else
          {
            // Send only if the current delta has passed since the last attempt; else stop unless a
            // send result is still awaited.
            if (SystemClock.elapsedRealtime() - SmsSenderService.sLastAttemptTime > SmsSenderService.sCurrentDelta)
            {
              sendStatusSms();
            }
            else
            {
              synchronized (mSmsUpdateReceiver)
              {
                // While a send result is still pending the service stays up so the receiver can
                // handle it.
                if (mSmsUpdateRequestCount == 0)
                  stopSelf();
              }
            }
          }
        }
      }
    }
  }
  
  private void sendStatusSms()
  {
    // Count the pending send result before sending.
    synchronized (mSmsUpdateReceiver)
    {
      // Incremented before the send so that every decrement in the receiver has a matching
      // increment.
      mSmsUpdateRequestCount++;
    }
    
    SmsManager smsManager = SmsManager.getDefault();
    // We do not need an intent for sms delivery.
    PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_STATUS_SMS_SENT), 0);
    // The sent PendingIntent broadcasts ACTION_STATUS_SMS_SENT carrying the radio's result code,
    // which the receiver reads through getResultCode.
    String mbpSmsAddress = getString(R.string.smssenderservice_smsc_address);
    String messageText = "STATUS";
    // The condition tests a nonempty literal, so the text sent is STATUS::dt=5;pv=01.
    if (!TextUtils.isEmpty(":dt=5;pv=01"))
    {
      messageText += ":";
      messageText += ":dt=5;pv=01";
    }
    smsManager.sendTextMessage(mbpSmsAddress, null, messageText, sentIntent, null);
    
    // Setting the attempt time after the call leaves it later than sLastSuccessfulSend until a
    // result arrives.
    sLastAttemptTime = SystemClock.elapsedRealtime();
  }
  
  private int getNumberSmsSendFailedRetries()
  {
    // The failure count lives in default SharedPreferences, so unlike the static backoff fields it
    // survives a process restart.
    return mPrefs.getInt(ARG_SCHEDULE_RETRY_LIMIT, 0);
  }
  
  private void setNumberSmsSendFailedRetries(int intValue)
  {
    SharedPreferences.Editor editor = mPrefs.edit();
    editor.putInt(ARG_SCHEDULE_RETRY_LIMIT, intValue);
    // commit writes synchronously, so the next read sees the updated count.
    editor.commit();
  }
  
  private void resetScheduleRetryLimit()
  {
    setNumberSmsSendFailedRetries(0);
  }
  
  private void scheduleRetryWithLimit()
  {
    int numFails = getNumberSmsSendFailedRetries();
    // At most 10 failure-driven retries are scheduled; after that, failures schedule nothing until
    // a success resets the count.
    if (numFails < sScheduleMaxFailRetries)
    {
      scheduleRetry();
      
      numFails++;
      setNumberSmsSendFailedRetries(numFails);
    }
  }
  
  private void scheduleRetry()
  {
    // Retry after five minutes.
    final long delay = 300000L;
    // ELAPSED_REALTIME_WAKEUP uses the same clock as elapsedRealtime and wakes the device when the
    // alarm fires.
    final long firstTime = SystemClock.elapsedRealtime() + delay;
    
    Intent intent = new Intent(this, SmsSenderService.class);
    // The same intent and request code as in cancelRetries yield an equal PendingIntent, so
    // setting an alarm replaces any earlier one and the cancel matches it.
    PendingIntent piIntent = PendingIntent.getService(this, 0, intent, 0);
    AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
    
    alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, piIntent);
  }
  
  private void cancelRetries()
  {
    Intent intent = new Intent(this, SmsSenderService.class);
    PendingIntent piIntent = PendingIntent.getService(this, 0, intent, 0);
    AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
    
    alarmMgr.cancel(piIntent);
  }
}
