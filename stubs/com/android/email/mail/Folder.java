/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

public abstract class Folder {

    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    public interface MessageRetrievalListener {
        void messageFinished(Message message, int number, int ofTotal);
    }

    public abstract void open(OpenMode mode) throws MessagingException;

    /** With expunge set, the messages flagged deleted are removed. */
    public abstract void close(boolean expunge) throws MessagingException;

    public abstract String getName();

    /** The messages not flagged deleted, in server order, with only their UIDs set. */
    public abstract Message[] getMessages(MessageRetrievalListener listener) throws MessagingException;

    /** Loads the parts that the profile names into the given messages. */
    public abstract void fetch(Message[] messages, FetchProfile profile, MessageRetrievalListener listener) throws MessagingException;

    /** Sets or clears the flags of the messages with these UIDs. */
    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException;

    /** Appends the messages and stores the server's UID into each. */
    public abstract void appendMessages(Message[] messages) throws MessagingException;
}
