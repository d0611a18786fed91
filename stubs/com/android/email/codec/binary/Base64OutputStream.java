/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.codec.binary;

import android.util.Base64;

import java.io.OutputStream;

/** Base64 in 76-character lines ended by CRLF; close() flushes the padding and leaves the wrapped stream open. */
public class Base64OutputStream extends android.util.Base64OutputStream {

    public Base64OutputStream(OutputStream out) {
        super(out, Base64.CRLF | Base64.NO_CLOSE);
    }
}
