package de.meldalio.mds.mbp.util;

/**
 * Types of voice mailbox greetings.
 */
public enum GreetingType {

    /** Complete voice mailbox greeting. */
    FULL_GREETING,
    /** Greeting with the name only. */
    NAME_ONLY,
    /** Default voice mailbox greeting. */
    DEFAULT_GREETING;

    public static int getMessageTypeIdFromGreetingType(GreetingType greetingType) {
        int messageType;

        switch (greetingType) {

            case FULL_GREETING:
                messageType = 5;
                break;

            case NAME_ONLY:
                messageType = 6;
                break;

            default:
                // No message type for the default greeting
                messageType = -1;
                break;
        }

        return messageType;
    }
}
