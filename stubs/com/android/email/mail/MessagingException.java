/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

public class MessagingException extends Exception {

    public static final int NO_ERROR = 0;
    /** The server could not be reached or the connection broke. */
    public static final int IOERROR = 1;
    /** The server did not take an appended message. */
    public static final int APPEND_FAILED = 5;
    /** The server answered with an error: stop and try again later. */
    public static final int SERVER_ERROR = 6;

    private final int mExceptionType;

    public MessagingException(String message) {
        this(NO_ERROR, message, null);
    }

    public MessagingException(String message, Throwable cause) {
        this(NO_ERROR, message, cause);
    }

    public MessagingException(int exceptionType, String message) {
        this(exceptionType, message, null);
    }

    public MessagingException(int exceptionType, String message, Throwable cause) {
        super(message, cause);
        mExceptionType = exceptionType;
    }

    public int getExceptionType() {
        return mExceptionType;
    }
}
