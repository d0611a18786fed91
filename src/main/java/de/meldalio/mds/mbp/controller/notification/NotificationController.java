/*
 * Builds notifications through NotificationFactory and posts or cancels them through
 * NotificationHelper using two fixed IDs. The new-voicemail and sync-unavailable notifications
 * share ID 0, so posting one replaces the other. The voicemail advert uses ID 1 and can be shown
 * alongside them. Each instance keeps the Context it was created with and passes it to every call.
 */
package de.meldalio.mds.mbp.controller.notification;

import android.app.Notification;
import android.content.Context;

import de.meldalio.mds.mbp.receiver.NewVoiceMailSmsReceiver;

public final class NotificationController {

	/**
	 * IDs passed to NotificationManager; posting under an ID that is already shown replaces that
	 * notification, and clearing by ID removes it.
	 */
	private static final int NEW_VOICEMAIL_NOTIFICATION_ID = 0;
	private static final int VOICEMAIL_ADVERT_NOTIFICATION_ID = 1;

	private final NotificationFactory mFactory;
	private final Context mContext;

	public static final NotificationController createFor(Context context) {
		return new NotificationController(context);
	}

	private NotificationController(Context context) {
		mContext = context;
		mFactory = NotificationFactory.createFor(context);
	}

	public void sendAsNewVoicemailNotification(Notification notification) {
		NotificationHelper.send(mContext, NEW_VOICEMAIL_NOTIFICATION_ID, notification);
	}

	private void sendAsVoicemailAdvertNotification(Notification notification) {
		NotificationHelper.send(mContext, VOICEMAIL_ADVERT_NOTIFICATION_ID, notification);
	}

	public void clearNewVoicemailNotification() {
		NotificationHelper.clear(mContext, NEW_VOICEMAIL_NOTIFICATION_ID);
	}

	public void clearVoicemailAdvertNotification() {
		NotificationHelper.clear(mContext, VOICEMAIL_ADVERT_NOTIFICATION_ID);
	}

	/**
	 * Ignores whether the reflective collapse in NotificationHelper succeeded.
	 */
	public void collapseNotificationArea() {
		NotificationHelper.toggleNotificationArea(mContext, false);
	}

	public void showVoicemailAdvertNotification(NewVoiceMailSmsReceiver.PatternMatchResult result) {
		sendAsVoicemailAdvertNotification(mFactory.createVoicemailAdvertNotification(result));
	}

	public void showSyncNotAvailableNotification() {
		sendAsNewVoicemailNotification(mFactory.createSyncNotAvailableNotification());
	}

	public void showNewVoicemailSyncedNotification() {
		sendAsNewVoicemailNotification(mFactory.createNewVoicemailSyncedNotification());
	}
}
