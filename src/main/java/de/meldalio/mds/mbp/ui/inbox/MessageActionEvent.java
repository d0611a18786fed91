/*
 * Immutable pairing of a MessageAction and the Voicemail it targets, posted on the app bus to
 * request that action. Instances come only from the static factories. These exist for DELETE,
 * SAVE, CALL, MESSAGE and CONTACT, so events of the other kinds cannot be built here.
 */
package de.meldalio.mds.mbp.ui.inbox;

import de.meldalio.mds.mbp.content.Voicemail;

public final class MessageActionEvent {
   private final MessageAction mAction;
   private final Voicemail mVoicemail;


   public static final MessageActionEvent deleteOn(Voicemail voicemail) {
      return new MessageActionEvent(MessageAction.DELETE, voicemail);
   }


   public static final MessageActionEvent saveOn(Voicemail voicemail) {
      return new MessageActionEvent(MessageAction.SAVE, voicemail);
   }


   public static final MessageActionEvent callOn(Voicemail voicemail) {
      return new MessageActionEvent(MessageAction.CALL, voicemail);
   }


   public static final MessageActionEvent messageOn(Voicemail voicemail) {
      return new MessageActionEvent(MessageAction.MESSAGE, voicemail);
   }


   public static final MessageActionEvent contactOn(Voicemail voicemail) {
      return new MessageActionEvent(MessageAction.CONTACT, voicemail);
   }


   private MessageActionEvent(MessageAction action, Voicemail voicemail) {
      mAction = action;
      mVoicemail = voicemail;
   }


   public MessageAction getAction() {
      return mAction;
   }


   public Voicemail getVoicemail() {
      return mVoicemail;
   }

}
