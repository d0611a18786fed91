/*
 * Watches incoming SMS broadcasts for messages from one configured sender and turns them into app
 * actions. onReceive unpacks the raw PDUs and keeps those whose originating address equals the
 * sender string resource. For each of these it marks the user as subscribed, decrypts the user
 * data with Crypt, splits it into a key/value map via parseDecodedMessage and hands the map to
 * triggerAction. triggerAction then either updates provisioning state or requests a sync. Matching
 * messages are kept from further receivers by aborting the broadcast.
 */
package de.meldalio.mds.mbp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.util.Crypt;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SmsNotificationReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {		
		if (intent.hasExtra("pdus")) {
			// The "pdus" extra must be an array; each element is cast to a byte array. Anything
			// that is not an array skips processing entirely.
			final Serializable byteArrays = intent.getSerializableExtra("pdus");
			if (byteArrays instanceof Object[]) {
				final Object[] pdus = (Object[]) byteArrays;
				final String senderId = context.getString(R.string.smsnotificationreceiver_sender_id);
				for (int i = 0, length = pdus.length; i < length; i++) {
					final byte[] pdu = (byte[]) pdus[i];
					final SmsMessage smsMessage = SmsMessage.createFromPdu(pdu);
					if (messageComesFrom(smsMessage, senderId)) {
						Log.d("SmsNotificationReceiver", "Received data SMS from backend...");
						// we received a data SMS from backend, so we know, that user
						// is subscribed
						ProvisioningStateManager.setUserSubscribed(context, true);
						String decodedMessage = decodeMessage(smsMessage);
						if(!TextUtils.isEmpty(decodedMessage)){
							Log.d("SmsNotificationReceiver", String.format("Decoded data SMS: %s", decodedMessage));
							HashMap<String, String> msgValues = parseDecodedMessage(decodedMessage);
							triggerAction(msgValues, context);
						}
						// Runs for each matching PDU, even when the decoded text is empty. On an
						// ordered broadcast, lower-priority receivers then never see the message.
						abortBroadcast();
					}
				}
			}
		}
	}
	
	/**
	 * A null message, or any RuntimeException while reading the address, counts as not coming from
	 * the sender.
	 */
	private boolean messageComesFrom(final SmsMessage message, final String senderId) {
		boolean sameSender = false;
		try {
			if (message != null) {
				final String originatingAddress = message.getOriginatingAddress();
				sameSender = senderId.equals(originatingAddress);
			}
		} catch (RuntimeException e) {
			// ignore, if SMS is broken
		}
		return sameSender;
	}

	private void triggerAction(HashMap<String, String> msgValues, Context context) {
		// A null map (an invalid message) or a map without "type" triggers nothing. Types other
		// than "STATUS" and "SYNC" are ignored.
		if (msgValues != null && msgValues.containsKey("type")) {
			String type = msgValues.get("type");
			if ("STATUS".equals(type)) {
				ProvisioningStateManager.updateProvisioningState(context, msgValues, true);
			} else if ("SYNC".equals(type)) {
				// Inbox is the default: a missing or unrecognised "ev" value still syncs Inbox,
				// and only "GU" selects Greetings.
				SyncType syncType = SyncType.Inbox;
				String ev = msgValues.get("ev");
				if (ev != null) {
					if (ev.equals("MBU")) {
						syncType = SyncType.Inbox;
					} else if (ev.equals("GU")) {
						syncType = SyncType.Greetings;
					}
				}
				SyncStateManager.synchronizationRequired(context, syncType);
			}

		}

	}
	
	/**
	 * Needs both ":" and "=" in the text, or it returns null. Quotes are removed and the text is
	 * split on ";". In the first token, the text before its last ":" supplies "type": the part
	 * after the previous ":" if there is one, otherwise that prefix with "/" removed. The rest of
	 * every token is read as key=value. Example: "/SYNC:ev=GU;x=1" gives type=SYNC, ev=GU, x=1. A
	 * first token without ":" gives an empty type. Tokens without "=" are dropped, and a repeated
	 * key keeps its last value.
	 */
	protected static HashMap<String, String> parseDecodedMessage(String decodedMessage) {
		
		if (decodedMessage.contains(":") && decodedMessage.contains("=")) {
			
			HashMap<String, String> retval = new HashMap<String, String>();
			boolean first = true;
			
			decodedMessage = decodedMessage.replace("\"", "");
			StringTokenizer st = new StringTokenizer(decodedMessage, ";", false);
			
			if (st.countTokens() > 0) {
				while (st.hasMoreElements()) {
					String token = (String) st.nextElement();
					int pos;
					if (first) {
						first = false;
						pos = token.lastIndexOf(":");
						final String prefixType = token.substring(0, Math.max(pos, 0));
						int posDelimiter = prefixType.lastIndexOf(":");
						if (posDelimiter > -1) {
							retval.put("type", prefixType.substring(posDelimiter + 1));
						} else {
							retval.put("type", prefixType.replace("/", ""));
						}
						token = token.substring(pos + 1);
					}
					pos = token.indexOf("=");
					if (pos != -1) {
						retval.put(token.substring(0, pos), token.substring(pos + 1));
					}
				}
			}
			return retval;
		} else {
			Log.i("SmsNotificationReceiver", String.format("Received invalid data SMS: %s", decodedMessage));
			return null;
		}
	}

	/**
	 * Passes the raw user-data bytes through Crypt.decrypt and builds a String from the result
	 * using the platform default charset.
	 */
	protected static String decodeMessage(SmsMessage message) {
		return new String(Crypt.decrypt(message.getUserData()));
	}

}
