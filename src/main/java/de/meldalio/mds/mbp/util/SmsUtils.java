package de.meldalio.mds.mbp.util;

import android.content.ComponentName;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Builds the intent that hands an SMS to the stock messaging app as if it had just arrived.
 */
public final class SmsUtils {

    private SmsUtils() {
    }

    public static Intent generateSmsIntent(String sender, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.setComponent(new ComponentName("com.android.mms", "com.android.mms.transaction.SmsReceiverService"));
        intent.putExtra("pdus", new Object[]{createDeliverPdu(sender, body)});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) with the body in UCS-2. */
    static byte[] createDeliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER, no more messages
        boolean international = sender.startsWith("+");
        String digits = international ? sender.substring(1) : sender;
        pdu.write(digits.length());
        pdu.write(international ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        Calendar now = Calendar.getInstance();
        int[] stamp = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0};
        for (int value : stamp) {
            pdu.write(((value % 10) << 4) | (value / 10));
        }
        byte[] text = body.getBytes(Charset.forName("UTF-16BE"));
        int length = Math.min(text.length, 140);
        pdu.write(length);
        pdu.write(text, 0, length);
        return pdu.toByteArray();
    }
}
