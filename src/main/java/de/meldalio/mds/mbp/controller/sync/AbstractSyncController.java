package de.meldalio.mds.mbp.controller.sync;

import android.util.Log;

import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractSyncController {

    /**
     * Messages without a UID are skipped, so the list can be shorter than the array; an empty
     * array gives an empty list.
     */
    protected List<String> convertToUids(Message[] messages) {
        List<String> uids = new ArrayList<>(messages.length);
        for (Message message : messages) {
            String uid = message.getUid();
            if (uid != null) {
                uids.add(uid);
            }
        }
        return uids;
    }

    /**
     * Returns 1 for voicemail, 5 for a normal greeting or 6 for a voice signature. Unreadable
     * headers and unknown values fall back to 1, so this never throws MessagingException.
     */
    protected int getMessageTypeForMessage(Message message) {
        final int MESSAGE_TYPE_VOICEMAIL = 1;
        try {
            /*
             * The old X-CNS message context header is still supported as a fallback
             * when the Message-Context header is missing.
             */
            String[] msgContextHeaders = message.getHeader("Message-Context");
            if (msgContextHeaders == null || msgContextHeaders.length == 0) {
                msgContextHeaders = message.getHeader("X-CNS-Message-Context");
            }

            String messageContext = null;
            if (msgContextHeaders != null && msgContextHeaders.length != 0) {
                // Only the first value is used when a header occurs several times.
                messageContext = msgContextHeaders[0];
            }
            if (messageContext != null) {
                // The context comparison is case-sensitive, while the greeting type comparison
                // below ignores case.
                if (messageContext.equals("voice-message")) {
                    return MESSAGE_TYPE_VOICEMAIL;
                }
            }

            boolean checkForGreetingHeader;
            // A missing context or the greeting context goes on to the greeting type header; any
            // other context goes straight to the voicemail default.
            if (messageContext == null) {
                checkForGreetingHeader = true;
            } else if (messageContext.equals("x-voice-greeting-message")) {
                checkForGreetingHeader = true;
            } else {
                checkForGreetingHeader = false;
            }
            // Test for a validity of a message context.
            // If it's null or new greeting messages...
            if (checkForGreetingHeader) {
                String[] typeHeaders = message.getHeader("X-CNS-Greeting-Type");
                if (typeHeaders != null && typeHeaders.length != 0) {
                    String messageType = typeHeaders[0];
                    if (messageType.equalsIgnoreCase("normal-greeting")) {
                        return 5;
                    } else if (messageType.equalsIgnoreCase("voice-signature")) {
                        return 6;
                    }
                }
            }
        } catch (MessagingException e) {
            Log.i(getClass().getName(), "Had trouble parsing message type from message.", e);
        }
        // We give up here, we really can't figure out what kind of message we have.
        // Just return value for voicemail and log the warning.
        Log.i(getClass().getName(), "Couldn't figure out message type!");
        return MESSAGE_TYPE_VOICEMAIL;
    }

}
