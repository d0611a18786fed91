package de.meldalio.mds.mbp.util;

import java.io.ByteArrayOutputStream;

/**
 * SMS-DELIVER PDUs (3GPP TS 23.040) as the radio hands them to the platform.
 */
public final class Pdus {

    private Pdus() {
    }

    /** A text SMS. */
    public static byte[] text(String sender, String body) {
        return SmsUtils.createDeliverPdu(sender, body);
    }

    /** A data SMS to the given port, 8-bit payload behind a port-addressing header. */
    public static byte[] data(String sender, int port, byte[] payload) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x44); // SMS-DELIVER with a user data header
        pdu.write(sender.length());
        pdu.write(0x81);
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x04); // 8-bit data
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x11, 0x00, 0x00, 0x00}, 0, 7);
        byte[] header = {0x06, 0x05, 0x04, (byte) (port >> 8), (byte) port, (byte) (port >> 8), (byte) port};
        if (header.length + payload.length > 140) {
            throw new IllegalArgumentException("more user data than one SMS carries");
        }
        pdu.write(header.length + payload.length);
        pdu.write(header, 0, header.length);
        pdu.write(payload, 0, payload.length);
        return pdu.toByteArray();
    }
}
