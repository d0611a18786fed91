/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

public class AuthenticationFailedException extends MessagingException {

    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
