/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.internet;

import com.android.email.mail.Part;

import java.io.IOException;
import java.io.OutputStream;

public abstract class BodyPart implements Part {
    abstract void writeTo(OutputStream out) throws IOException, com.android.email.mail.MessagingException;
}
