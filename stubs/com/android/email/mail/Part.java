/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

public interface Part {
    Body getBody() throws MessagingException;

    String getContentType() throws MessagingException;

    String[] getHeader(String name) throws MessagingException;
}
