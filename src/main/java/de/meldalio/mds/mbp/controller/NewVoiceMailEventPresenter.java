/*
 * Decides how a matched voicemail-notice SMS is shown to the user, based on provisioning state and
 * Android release. The single instance, built from the application context, routes showInfo to one
 * of two paths: before Jelly Bean it re-sends the SMS body with a localized suffix through a
 * service resolved from an SMS intent; from Jelly Bean up to KitKat it posts a notification
 * instead. Each path reports back whether it presented anything.
 */
package de.meldalio.mds.mbp.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.controller.notification.NotificationController;
import de.meldalio.mds.mbp.receiver.NewVoiceMailSmsReceiver;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.SmsUtils;

import java.util.List;

public final class NewVoiceMailEventPresenter {

    private static final String TAG = "NewVoiceMailEventPresenter";

    private static NewVoiceMailEventPresenter sInstance;

    private final Context mContext;


    /**
     * Creates the instance on first call from the application context and returns that same
     * instance afterwards.
     */
    public static NewVoiceMailEventPresenter getInstance() {

        if (sInstance == null) {
            sInstance = new NewVoiceMailEventPresenter(MbpApplication.get());
        }

        return sInstance;
    }


    private NewVoiceMailEventPresenter(final Context context) {

        mContext = context;
    }


    /**
     * Returns false whenever the device is connectable or runs KitKat or later, since no path runs
     * then.
     */
    public boolean showInfo(final NewVoiceMailSmsReceiver.PatternMatchResult result) {

        boolean infoPresented = false;

        if (!ProvisioningStateManager.isConnectable(mContext)) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Log.d(TAG, "New SMS with modified content will be placed");
                infoPresented = sendModifiedCopyOfReceivedMessage(result);

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Log.d(TAG, "Advanced notification will be fired");
                infoPresented = showAdvancedNotification(result);

            } else {
                Log.d(TAG, "Event will be ignored to avoid double notification");
            }

        }

        return infoPresented;
    }


    /**
     * Reports true as soon as the notification call returns.
     */
    private boolean showAdvancedNotification(final NewVoiceMailSmsReceiver.PatternMatchResult result) {

        NotificationController.createFor(mContext).showVoicemailAdvertNotification(result);

        // TODO consider if notification was displayed?
        return true;
    }


    private boolean sendModifiedCopyOfReceivedMessage(final NewVoiceMailSmsReceiver.PatternMatchResult result) {

        final String sender = result.getSender();

        final String orgBody = result.getBody();
        final String suffix = mContext.getString(result.getPattern().getSmsInjectionSuffix());
        // A single space separates body and suffix, so body "A" with suffix "B" gives "A B".
        final String output = orgBody.concat(" ").concat(suffix);

        return sendFakeMessage(sender, output);
    }


    private boolean sendFakeMessage(final String sender, final String body) {

        boolean isServiceStarted = false;

        final Intent intent = SmsUtils.generateSmsIntent(sender, body);

        // Starts the service only if the package manager resolves one, and treats any exception
        // from startService as failure.
        if (isServiceAvailable(intent)) {
            try {
                mContext.startService(intent);
                isServiceStarted = true;
            } catch (final Exception e) {
                // service could not be started, report failure
            }
        }

        return isServiceStarted;
    }


    private boolean isServiceAvailable(final Intent intent) {

        final List<ResolveInfo> list = mContext
                        .getPackageManager()
                        .queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // True when at least one service matches the intent with MATCH_DEFAULT_ONLY.
        return !list.isEmpty();
    }

}
