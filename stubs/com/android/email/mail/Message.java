/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

import java.util.Date;

public abstract class Message implements Part {

    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;
    protected Folder mFolder;
    protected Flag[] mFlags = new Flag[0];

    public String getUid() {
        return mUid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public Flag[] getFlags() {
        return mFlags;
    }

    public abstract Address[] getFrom() throws MessagingException;

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract Date getSentDate() throws MessagingException;

    public abstract Date getInternalDate() throws MessagingException;

    public abstract String getSubject() throws MessagingException;
}
