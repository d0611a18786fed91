/*
 * Static wrappers around NotificationManager, plus the builder defaults shared by every
 * notification and a reflective status-bar toggle. The int passed to send and clear is the
 * notification ID, so clear(id) removes what send(id) posted. createNotificationBuilder reads the
 * user's sound and vibration settings on each call, so a setting change affects the next
 * notification built.
 */
package de.meldalio.mds.mbp.controller.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.util.SettingsManager;

import java.lang.reflect.Method;

final class NotificationHelper {

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void send(Context context, int type, Notification notification) {
		getManager(context).notify(type, notification);
	}

	public static void clear(Context context, int type) {
		getManager(context).cancel(type);
	}

	@SuppressWarnings("deprecation")
	public static NotificationCompat.Builder createNotificationBuilder(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.icon_notification);

		Uri alertSoundUri = SettingsManager.getAlertSoundUri(context);
		// Sound is set only for a non-null URI that is not the Uri.EMPTY instance.
		if (alertSoundUri != null && alertSoundUri != Uri.EMPTY) {
			builder.setSound(alertSoundUri);
		}

		if (SettingsManager.isAlertVibrateEnabled(context)) {
			// DEFAULT_VIBRATE does not include DEFAULT_SOUND, so the explicit sound set above
			// still applies.
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// Green LED (ARGB 0xff00ff00), on for 500 ms and off for 2000 ms.
		builder.setLights(0xff00ff00, 500, 2000);

		return builder;
	}

	/**
	 * Calls the hidden StatusBarManager through reflection: up to API 16 the methods are expand
	 * and collapse, later expandNotificationsPanel and collapsePanels. Any exception, such as a
	 * missing method or a denied call, returns false.
	 */
	public static boolean toggleNotificationArea(Context context, boolean expand) {
		try {
			Object service = context.getSystemService("statusbar");
			Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
			Method toggleMethod;
			if (expand) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					toggleMethod = statusBarManager.getMethod("expand");
				} else {
					toggleMethod = statusBarManager.getMethod("expandNotificationsPanel");
				}
			} else {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					toggleMethod = statusBarManager.getMethod("collapse");
				} else {
					toggleMethod = statusBarManager.getMethod("collapsePanels");
				}
			}
			toggleMethod.setAccessible(true);
			toggleMethod.invoke(service);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
