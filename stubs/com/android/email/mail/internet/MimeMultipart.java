/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.internet;

import com.android.email.mail.Body;
import com.android.email.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each part after a "--boundary" line and closes with "--boundary--". The boundary is taken
 * from System.nanoTime at construction. getInputStream renders the whole multipart into memory on
 * every call.
 */
public class MimeMultipart implements Body {

    private final List<BodyPart> mParts = new ArrayList<BodyPart>();
    private final String mBoundary = "----=_Part_" + Long.toHexString(System.nanoTime());
    String mSubType = "mixed";

    public MimeMultipart() throws MessagingException {
    }

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
    }

    public int getCount() {
        return mParts.size();
    }

    public BodyPart getBodyPart(int index) throws MessagingException {
        return mParts.get(index);
    }

    public String getContentType() {
        return "multipart/" + mSubType + "; boundary=\"" + mBoundary + "\"";
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, "Cannot write multipart", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        for (BodyPart part : mParts) {
            out.write(("--" + mBoundary + "\r\n").getBytes());
            part.writeTo(out);
            out.write("\r\n".getBytes());
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("MimeMultipart{").append(getContentType());
        for (BodyPart part : mParts) {
            try {
                text.append(", ").append(part.getContentType());
            } catch (MessagingException e) {
                text.append(", ?");
            }
        }
        return text.append('}').toString();
    }
}
