/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.internet;

import com.android.email.mail.Body;
import com.android.email.mail.MessagingException;

import java.io.IOException;
import java.util.Enumeration;

/** Builds this library's bodies from JavaMail's parsed parts. */
public final class StoredParts {

    private StoredParts() {
    }

    public static Body bodyOf(javax.mail.Part part) throws javax.mail.MessagingException, IOException, MessagingException {
        Object content = part.getContent();
        if (content instanceof javax.mail.Multipart) {
            javax.mail.Multipart multipart = (javax.mail.Multipart) content;
            MimeMultipart result = new MimeMultipart();
            for (int i = 0; i < multipart.getCount(); i++) {
                javax.mail.BodyPart remote = multipart.getBodyPart(i);
                MimeBodyPart local = new MimeBodyPart(bodyOf(remote), null);
                Enumeration<?> headers = remote.getAllHeaders();
                while (headers.hasMoreElements()) {
                    javax.mail.Header header = (javax.mail.Header) headers.nextElement();
                    local.mHeaders.add(header.getName(), header.getValue());
                }
                result.addBodyPart(local);
            }
            return result;
        }
        return new BinaryTempFileBody(part.getInputStream());
    }
}
