/*
 * Handles incoming SMS broadcasts and acts only if at least one message comes from the configured
 * mbp sender. The keyword count and the pattern matching then look at every message in the batch,
 * from any sender. If any body contains the mbp keyword, the sync manager is told a new message
 * arrived, and a notification is shown first when IMAP is not possible. Otherwise the texts are
 * matched against the injection patterns and the first match is presented as info, unless the app
 * is provisioned. abortBroadcast is called only when every message needed sync or when the
 * presenter consumed the info event.
 */
package de.meldalio.mds.mbp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.NewVoiceMailEventPresenter;
import de.meldalio.mds.mbp.controller.notification.NotificationController;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.util.NetworkStateManager;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Broadcast receiver to listen to incoming mbp-related sms.
 * 
 */
public class NewVoiceMailSmsReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // get the SMS message passed in
        Object[] pdusObj = (Object[]) bundle.get("pdus");
        // The "pdus" extra holds one raw PDU byte array per message part, each turned into an
        // SmsMessage in the same order.
        SmsMessage[] smsMessages = new SmsMessage[pdusObj.length];
        for (int i = 0; i < pdusObj.length; i++) {
            smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
        }

        String mbpSenderId = context.getString(R.string.newvoicemailsmsreceiver_sender_id);
        int mbpMessagesCount = countMbpMessages(mbpSenderId, smsMessages);
        // A count of zero means no message came from the mbp sender, so nothing else is checked.
        if (mbpMessagesCount == 0) {
            // we got messages but not related to mbp
            return;
        }

        // check for messages which imply required sync
        String mbpKeyword = context.getString(R.string.newvoicemailsmsreceiver_keyword);
        int syncRequiringMessagesCount = countSyncRequiringMessage(mbpKeyword, smsMessages);
        // The keyword check takes priority: pattern matching runs only when no message contains
        // the keyword.
        if (syncRequiringMessagesCount > 0) {
            handleSyncRequiringMessageReceived(context, smsMessages, syncRequiringMessagesCount);
            // only info message given
        } else {
            PatternMatchResult match = checkMatchedPattern(context, smsMessages);
            if (match != null) {
                handleInfoMessageReceived(context, match);
                // we got mbp messages but no relevant ones
            } else {
                Log.d("VmSmsReceiver", "MBP messages received but we have nothing to do with it");
            }
        }
    }

    private void handleSyncRequiringMessageReceived(Context context, SmsMessage[] smsMessages, int syncRequiringMessagesCount) {
        Log.d("VmSmsReceiver", "A sync requiring message has been identified");
        // the broadcast is consumed if every sms message requires sync
        if (syncRequiringMessagesCount == smsMessages.length) {
            // Example: if 2 of 2 messages contain the keyword, the broadcast is aborted. If only 1
            // of 2 does, it passes on to other receivers.
            abortBroadcast();
        }

        if (!NetworkStateManager.isImapCommunicationPossible(context)) {
            // The notification does not stop the sync signal, which is sent on the next line in
            // either case.
            NotificationController.createFor(context).showSyncNotAvailableNotification();
        }
        SyncStateManager.getInstance().onNewMessageSmsReceived();
    }

    private void handleInfoMessageReceived(Context context, PatternMatchResult match) {
        // Info events are ignored once isConnectable is true, so no info notification is shown for
        // a provisioned app.
        if (ProvisioningStateManager.isConnectable(context)) {
            Log.d("VmSmsReceiver", "Ignoring event: app is provisioned");
        } else {
            boolean eventConsumed = NewVoiceMailEventPresenter.getInstance().showInfo(match);
            if (eventConsumed) {
                abortBroadcast();
            }
        }
    }

    private PatternMatchResult checkMatchedPattern(Context context, SmsMessage[] smsMessages) {
        // The outer loop walks the patterns and the inner loop walks the messages, so pattern
        // order beats message order. Example: if message 1 matches only REMINDER_SINGLE_DE and
        // message 2 matches INFO_SINGLE_DE, the result is message 2 with INFO_SINGLE_DE.
        for (NewVoiceMailSmsInjectionPattern known : NewVoiceMailSmsInjectionPattern.values()) {
            String pattern = context.getString(known.getPattern());

            // Each pattern resource is compiled again on every call.
            Pattern compiledPattern = Pattern.compile(pattern);

            for (SmsMessage smsMessage : smsMessages) {
                // A RuntimeException while reading or parsing one message is logged, and matching
                // continues with the next message.
                try {
                    String smsText = smsMessage.getMessageBody();
                    Matcher m = compiledPattern.matcher(smsText);
                    if (m.find()) {
                        String dateString = NewVoiceMailSmsInjectionPattern.parseDate(known, m);
                        String countString = NewVoiceMailSmsInjectionPattern.parseCount(known, m);
                        String sender = smsMessage.getOriginatingAddress();

                        return new PatternMatchResult(known, sender, smsText, dateString, countString);
                    }
                } catch (RuntimeException ex) {
                    Log.w("VmSmsReceiver", "Error while processing patterns", ex);
                }
            }

        }

        return null;
    }

    private int countSyncRequiringMessage(String mbpKeyword, SmsMessage[] smsMessages) {
        int syncRequiringMessagesCount = 0;
        for (SmsMessage smsMessage : smsMessages) {
            String text = smsMessage.getMessageBody();
            // contains is case-sensitive, and a message counts once however often the keyword
            // appears in it.
            if (text.contains(mbpKeyword)) {
                syncRequiringMessagesCount++;
            }
        }

        Log.d("VmSmsReceiver", syncRequiringMessagesCount + " out of " + smsMessages.length
                + " requires sync");

        return syncRequiringMessagesCount;
    }

    private int countMbpMessages(String mbpSenderId, SmsMessage[] smsMessages) {
        int mbpMessagesCount = 0;
        for (SmsMessage smsMessage : smsMessages) {
            String senderId = smsMessage.getOriginatingAddress();
            // An exact string comparison, so any difference in how the address is formatted means
            // the message is not counted.
            if (senderId.equals(mbpSenderId)) {
                mbpMessagesCount++;
            }
        }

        Log.d("VmSmsReceiver", mbpMessagesCount + " out of " + smsMessages.length
                + " is voicemail related");
        return mbpMessagesCount;
    }

    public static final class PatternMatchResult {
        private final NewVoiceMailSmsInjectionPattern mPattern;
        private String mSender;
        private final String mBody;
        private final String mDate;
        private final String mCount;

        public PatternMatchResult(final NewVoiceMailSmsInjectionPattern pattern, final String sender, final String body, final String date, final String count) {
            mPattern = pattern;
            mSender = sender;
            mBody = body;
            mDate = date;
            mCount = count;
        }

        public String formatNotificationTitle(final Context context) {
            return formatPattern(context, mPattern.getNotificationTitle(), mDate, mCount);
        }

        public String formatNotificationBody(final Context context) {
            return formatPattern(context, mPattern.getNotificationBody(), mDate, mCount);
        }

        /**
         * replace substitutes every occurrence of the placeholder, and a null value leaves its
         * placeholder in the text. Example: "{count} new" with count "3" becomes "3 new".
         */
        private String formatPattern(final Context context, final int patternRes, final String date, final String count) {
            String pattern = context.getString(patternRes);

            if (date != null) {
                pattern = pattern.replace("{date}", date);
            }
            if (count != null) {
                pattern = pattern.replace("{count}", count);
            }

            return pattern;
        }

        public NewVoiceMailSmsInjectionPattern getPattern() {
            return mPattern;
        }

        public String getSender() {
            return mSender;
        }

        public String getBody() {
            return mBody;
        }
    }
}
