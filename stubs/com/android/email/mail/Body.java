/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Body {
    /** The decoded content. */
    InputStream getInputStream() throws MessagingException;

    /** The content as it goes over the wire, transfer encoding applied. */
    void writeTo(OutputStream out) throws IOException, MessagingException;
}
