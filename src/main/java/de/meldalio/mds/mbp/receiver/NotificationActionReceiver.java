/*
 * Turns taps on notification actions into phone calls or text messages. The static create methods
 * build Intents whose action string onReceive later matches, and the call and SMS Intents carry
 * the number under one shared extra key. onReceive sends each recognised action to a private
 * handler. Given a non-empty number, a handler starts the call or message through
 * CommunicationHelper, then clears the voicemail advert notification and collapses the
 * notification area through NotificationController.
 */
package de.meldalio.mds.mbp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import de.meldalio.mds.mbp.controller.notification.NotificationController;
import de.meldalio.mds.mbp.util.CommunicationHelper;

/**
 * BroadcastReceiver to react on user selecting a notifications action.
 * 
 */
public final class NotificationActionReceiver extends BroadcastReceiver {
	
	/**
	 * These action strings are the only link between the create methods and onReceive, so renaming
	 * one changes which Intents the receiver recognises.
	 */
	private static final String NOTIFICATION_CALL_CALLER_ACTION = "de.meldalio.mds.mbp.intent.action.NOTIFICATION_CALL_CALLER";
	/**
	 * Call and SMS Intents share this key, so onReceive reads the number the same way for both.
	 */
	private static final String NOTIFICATION_CALL_PHONE_NUMBER_KEY = "phone_number";
	private static final String NOTIFICATION_CALL_TUI_ACTION = "de.meldalio.mds.mbp.intent.action.NOTIFICATION_CALL_TUI";

	private static final String NOTIFICATION_SMS_CALLER_ACTION = "de.meldalio.mds.mbp.intent.action.NOTIFICATION_SMS_CALLER";
	private static final String TAG = "NotificationActionReceiver";
	
	/**
	 * Carries no number; the handler looks one up at receive time through
	 * CommunicationHelper.getTuiPhoneNumber.
	 */
	public static Intent createCallTuiIntent() {
		return new Intent(NOTIFICATION_CALL_TUI_ACTION);
	}

	public static Intent createCallCallerIntent(String phoneNumber) {
		Intent result = new Intent(NOTIFICATION_CALL_CALLER_ACTION);
		return result.putExtra(NOTIFICATION_CALL_PHONE_NUMBER_KEY, phoneNumber);
	}
	
	public static Intent createSmsCallerIntent(String phoneNumber) {
		Intent result = new Intent(NOTIFICATION_SMS_CALLER_ACTION);
		return result.putExtra(NOTIFICATION_CALL_PHONE_NUMBER_KEY, phoneNumber);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, String.format("Received Intent: %s", intent));
		
		String intentAction = intent.getAction();
		
		// A null action is logged and ignored before any equals comparison is made on it.
		if (intentAction == null) {
			Log.w(TAG, "Intent action missing");
		} else if (intentAction.equals(NOTIFICATION_CALL_TUI_ACTION)) {
			actionCallTui(context);
		} else if (intentAction.equals(NOTIFICATION_CALL_CALLER_ACTION)) {
			actionCallNumber(context, intent.getStringExtra(NOTIFICATION_CALL_PHONE_NUMBER_KEY));
		} else if (intentAction.equals(NOTIFICATION_SMS_CALLER_ACTION)) {
			actionSendMessageToNumber(context, intent.getStringExtra(NOTIFICATION_CALL_PHONE_NUMBER_KEY));
		} else {
			Log.w(TAG, "Unknown intent action");
		}
	}
	
	private void actionCallTui(Context context) {
		actionCallNumber(context, CommunicationHelper.getTuiPhoneNumber(context));
	}
	
	/**
	 * A null or empty number does nothing at all: no call starts, the notification is not cleared
	 * and the area stays open.
	 */
	private void actionCallNumber(Context context, String callNumber) {
		if (!TextUtils.isEmpty(callNumber)) {
			CommunicationHelper.initiateCallToNumber(context, callNumber);
			NotificationController notificationController = NotificationController.createFor(context);
			notificationController.clearVoicemailAdvertNotification();
			notificationController.collapseNotificationArea();
		}
	}

	/**
	 * Same order as actionCallNumber: the message is started first, then the notification is
	 * cleared and the area collapsed.
	 */
	private void actionSendMessageToNumber(Context context, String callNumber) {
		if (!TextUtils.isEmpty(callNumber)) {
			CommunicationHelper.initiateSendSmsToNumber(context, callNumber);
			NotificationController notificationController = NotificationController.createFor(context);
			notificationController.clearVoicemailAdvertNotification();
			notificationController.collapseNotificationArea();
		}
	}
}
