/*
 * Kinds of action a user can request on a single voicemail message.
 */
package de.meldalio.mds.mbp.ui.inbox;

public enum MessageAction {
   DELETE,
   SAVE,
   CALL,
   MESSAGE,
   MESSAGE_SMS,
   MESSAGE_EMAIL,
   SHARE,
   CONTACT
}
