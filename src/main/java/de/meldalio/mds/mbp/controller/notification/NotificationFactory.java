/*
 * Builds the three notification kinds the app posts: an advert built from a matched SMS pattern, a
 * general notice when sync is not available, and a summary of unread voicemails read through
 * VoicemailController. The summary queries unread messages newest first and picks a layout from
 * the count and from whether any transcription ran. It also loads the newest caller's contact
 * photo synchronously through Picasso and adds call and SMS actions only for a single message.
 * Every builder starts from NotificationHelper.createNotificationBuilder, so auto-cancel, icon,
 * sound, vibration and lights are shared.
 */
package de.meldalio.mds.mbp.controller.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.content.VoicemailDbProjection;
import de.meldalio.mds.mbp.controller.VoicemailController;
import de.meldalio.mds.mbp.receiver.NewVoiceMailSmsInjectionPattern;
import de.meldalio.mds.mbp.receiver.NewVoiceMailSmsReceiver;
import de.meldalio.mds.mbp.receiver.NotificationActionReceiver;
import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.ui.SplashActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class NotificationFactory {

	private final VoicemailController mVoicemailController;
    private final Context mContext;
	private final Picasso mPicasso;

	public static NotificationFactory createFor(Context context) {
		return new NotificationFactory(context);
	}

	private NotificationFactory(Context context) {
        mContext = context;
        mVoicemailController = VoicemailController.getInstance();
        mPicasso = Picasso.with(context);
	}

	public Notification createVoicemailAdvertNotification(NewVoiceMailSmsReceiver.PatternMatchResult patternMatchResult) {
		NewVoiceMailSmsInjectionPattern vmPattern = patternMatchResult.getPattern();

		String title = patternMatchResult.formatNotificationTitle(mContext);
		String body = patternMatchResult.formatNotificationBody(mContext);
		String nameOpen = mContext.getString(vmPattern.getActionOpen());
		String nameCall = mContext.getString(vmPattern.getActionCall());

		NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(mContext);
		// Uses timestamp 0 rather than the current time, unlike the other two notification kinds.
		builder.setWhen(0);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(body);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));

		// App Start Action
		Intent oToApp = SplashActivity.newTaskIntent(mContext);
		// With request code 0 and no flags, a matching PendingIntent that already exists is
		// returned unchanged.
		PendingIntent piOpen = PendingIntent.getActivity(mContext, 0, oToApp, 0);
		builder.addAction(0, nameOpen, piOpen);

		// Mobilbox CallTUI Action
		Intent oToCalltui = NotificationActionReceiver.createCallTuiIntent();
		PendingIntent piPlayback = PendingIntent.getBroadcast(mContext, 0, oToCalltui, 0);
		builder.addAction(0, nameCall, piPlayback);

		// Tapping the advert itself calls the TUI
		builder.setContentIntent(piPlayback);

		return builder.build();
	}

	public Notification createSyncNotAvailableNotification() {
		NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(mContext);
		builder.setWhen(System.currentTimeMillis());

		String message = mContext.getString(R.string.notification_general_message);
		builder.setTicker(message);
		builder.setContentTitle(message);

		// Add intent to start app when user clicks notification
		Intent oToApp = MessagesActivity.createPullFrontIntent(mContext);
		PendingIntent pcOpenIntent = PendingIntent.getActivity(mContext, 0, oToApp, 0);
		builder.setContentIntent(pcOpenIntent);

		return builder.build();
	}

	public Notification createNewVoicemailSyncedNotification() {

		final Resources res = mContext.getResources();

		// Sorted by date descending, so index 0 is the most recent unread voicemail, used for the
		// ticker, the large icon and the actions.
		final Cursor cursor = mVoicemailController.getUnreadMessageCursor(VoicemailDbProjection.PROJECTION, "date DESC");
		final List<Voicemail> unreadVoicemails = VoicemailDbProjection.readVoicemails(mContext, cursor);
		if (unreadVoicemails.isEmpty()) {
			// No unread voicemail found, fall back to the general notification
			return createSyncNotAvailableNotification();
		} else {
			final int count = unreadVoicemails.size();
			final boolean singleMessage = count == 1;
			final Voicemail recentUnreadVm = unreadVoicemails.get(0);

			NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(mContext);
			builder.setWhen(System.currentTimeMillis());

			// The number badge is set only for two or more messages.
			if (!singleMessage) {
				builder.setNumber(count);
			}

			// count is both the plural selector and the format argument, e.g. 3 unread picks the
			// plural form for 3 and puts 3 into it.
			String title = res.getQuantityString(R.plurals.notification_title, count, count);

			builder.setTicker(String.format("%s: %s", recentUnreadVm.getDisplayName(), title));
			builder.setContentTitle(title);

			List<String> names = new ArrayList<String>(count);
			List<String> transcriptions = new ArrayList<String>(count);
			// Becomes true if at least one voicemail was transcribed, so one transcribed message
			// among several is enough to switch to the inbox layout.
			boolean recognitionHasBeenExecuted = false;
			for (Voicemail vm : unreadVoicemails) {
				names.add(vm.getDisplayName());
				transcriptions.add(vm.getTranscriptionText());
				recognitionHasBeenExecuted |= vm.isTranscriptionHasBeenExecuted();
			}

			// Three layouts: one transcribed message shows name and transcription in both content
			// and big text; several with any transcription show comma-joined names plus one inbox
			// line each; otherwise only the joined names appear, e.g. "A, B".
			if (recognitionHasBeenExecuted && singleMessage) {
				// display the single message together with its transcription
				String name = names.get(0);
				String transcription = transcriptions.get(0);
				builder.setContentText(formatDetailLine(name, transcription));
				builder.setStyle(new NotificationCompat.BigTextStyle().bigText(formatBigText(name, transcription)));
			} else if (recognitionHasBeenExecuted) {
				builder.setContentText(TextUtils.join(", ", names));

				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				for (int i = 0; i < count; i++) {
					inboxStyle.addLine(formatDetailLine(names.get(i), transcriptions.get(i)));
				}
				builder.setStyle(inboxStyle);
			} else {
				builder.setContentText(TextUtils.join(", ", names));
			}

			// RequestCreator.get() blocks until the image is loaded, so this method must run off
			// the main thread; the version check matches the @TargetApi on execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				final Bitmap image = execute(mPicasso.load(recentUnreadVm.getCachedContactUri()));
				if (image != null) {
					builder.setLargeIcon(image);
				}
			}

			// Add intent to start app when user clicks notification
			Intent oToApp = MessagesActivity.createPullFrontIntent(mContext);
			// FLAG_CANCEL_CURRENT cancels an earlier PendingIntent matching this intent and
			// creates a fresh one.
			PendingIntent pcOpenIntent = PendingIntent.getActivity(mContext, 0, oToApp, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pcOpenIntent);

			// Call and SMS actions are only added for a single unread voicemail
			if (singleMessage) {
				String callerNumber = recentUnreadVm.getSenderNumber();
				if (recentUnreadVm.canCallBack()) {
					// Add Action: call caller of newest unread voicemail
					Intent oToCaller = NotificationActionReceiver.createCallCallerIntent(callerNumber);
					// FLAG_UPDATE_CURRENT puts this caller's number into a PendingIntent left by an
					// earlier notification.
					PendingIntent piCallCaller = PendingIntent.getBroadcast(mContext, 0, oToCaller, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.addAction(0, mContext.getString(R.string.lm_menu_call_sender), piCallCaller);
				}
				if (recentUnreadVm.canSmsBack()) {
					// Add Action: sms caller of newest unread voicemail
					Intent oToSms = NotificationActionReceiver.createSmsCallerIntent(callerNumber);
					// Shares request code 0 with the call action; the two stay distinct only if
					// their intents differ in action, data or component, since extras are ignored
					// when matching.
					PendingIntent piSms = PendingIntent.getBroadcast(mContext, 0, oToSms, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.addAction(0, mContext.getString(R.string.menu_sms_back), piSms);
				}
			}

			return builder.build();
		}
	}

	private CharSequence formatDetailLine(String name, String transcription) {
		// Bold name and transcription on one line, for the content text and the inbox rows;
		// formatBigText puts them on separate lines.
		return Html.fromHtml(String.format("<b>%s:</b> %s", name, transcription));
	}

	private CharSequence formatBigText(String name, String transcription) {
		return Html.fromHtml(String.format("<b>%s</b><br>%s", name, transcription));
	}

	/**
	 * Resizes to the platform's large-icon dimensions and returns null when Picasso throws
	 * IOException, so the caller just leaves out the large icon.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Bitmap execute(RequestCreator loader) {
		// obtain the image through the PICASSO interface
		Bitmap image = null;
		try {
			final Resources res = mContext.getResources();
			final int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
			final int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
			image = loader.resize(width, height).get();
		} catch (IOException e) {
		}
		return image;
	}

}
