/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.store;

import com.android.email.mail.MessagingException;
import com.android.email.mail.internet.MimeMessage;
import com.android.email.mail.internet.StoredParts;

import java.io.IOException;
import java.util.Enumeration;

/** Copies a JavaMail message's headers, dates and parts into a message of this library. */
final class MimeParts {

    private MimeParts() {
    }

    static void fill(MimeMessage local, javax.mail.internet.MimeMessage remote) throws javax.mail.MessagingException, IOException {
        try {
            Enumeration<?> headers = remote.getAllHeaders();
            while (headers.hasMoreElements()) {
                javax.mail.Header header = (javax.mail.Header) headers.nextElement();
                local.setHeader(header.getName(), header.getValue());
            }
            local.setInternalDate(remote.getReceivedDate());
            local.setBody(StoredParts.bodyOf(remote));
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }
}
