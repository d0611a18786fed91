/*
 * Builds ACTION_CALL and ACTION_SENDTO intents from a phone number or mail address, each with
 * FLAG_ACTIVITY_NEW_TASK added.
 */
package de.meldalio.mds.mbp.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents to call, text or mail a contact; they may be started from outside an activity.
 */
public final class CommunicationIntentsFactory {

    private CommunicationIntentsFactory() {
    }

    public static Intent createCallIntent(String number) {
        // Uri.fromParts encodes the number as the scheme-specific part, so characters such as #
        // are escaped rather than read as a fragment.
        return newTask(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    public static Intent createSendSmsIntent(String number) {
        return newTask(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    public static Intent createSendEmailIntent(String address) {
        return newTask(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    private static Intent newTask(Intent intent) {
        // addFlags returns the same intent; the flag is needed to start an activity from a context
        // that is not an activity.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
