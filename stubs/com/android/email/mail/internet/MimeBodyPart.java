/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.internet;

import com.android.email.mail.Body;
import com.android.email.mail.MessagingException;

import java.io.IOException;
import java.io.OutputStream;

public class MimeBodyPart extends BodyPart {

    final MimeHeaders mHeaders = new MimeHeaders();
    private final Body mBody;

    public MimeBodyPart(Body body, String mimeType) throws MessagingException {
        mBody = body;
        if (mimeType != null) {
            mHeaders.set("Content-Type", mimeType);
        }
    }

    public void setHeader(String name, String value) throws MessagingException {
        mHeaders.set(name, value);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public String getContentType() throws MessagingException {
        return mHeaders.contentType();
    }

    @Override
    public String[] getHeader(String name) throws MessagingException {
        return mHeaders.get(name);
    }

    @Override
    void writeTo(OutputStream out) throws IOException, MessagingException {
        mHeaders.writeTo(out);
        mBody.writeTo(out);
    }
}
