/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

import android.content.Context;

import com.android.email.mail.store.ImapStore;

public abstract class Store {

    /** A store for "imap[+ssl|+tls][+]://user:password@host:port"; no connection is made yet. */
    public static Store getInstance(String uri, Context context, boolean plainOrSsl) throws MessagingException {
        if (uri == null || !uri.startsWith("imap")) {
            throw new MessagingException("Unsupported store: " + uri);
        }
        return new ImapStore(uri);
    }

    public abstract Folder[] getPersonalNamespaces() throws MessagingException;

    public abstract Folder getFolder(String name) throws MessagingException;
}
