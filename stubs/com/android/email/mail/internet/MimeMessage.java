/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.internet;

import com.android.email.mail.Address;
import com.android.email.mail.Body;
import com.android.email.mail.Flag;
import com.android.email.mail.Folder;
import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MailDateFormat;

/**
 * Keeps the headers in order in a MimeHeaders list, plus an optional body. The address, subject
 * and sent-date getters parse the first matching header on each call through JavaMail; recipient
 * types match the headers case-insensitively by their enum names, so TO reads "To". writeTo emits
 * the headers, a blank line and then the body. Setting a MimeMultipart body also sets MIME-Version
 * and a Content-Type that carries its boundary.
 */
public class MimeMessage extends Message {

    final MimeHeaders mHeaders = new MimeHeaders();
    private Body mBody;
    private Date mInternalDate;

    public MimeMessage() {
    }

    /** A message of a server folder, as a fetch fills it. */
    public MimeMessage(String uid, Folder folder) {
        mUid = uid;
        mFolder = folder;
    }

    public void addHeader(String name, String value) throws MessagingException {
        mHeaders.add(name, value);
    }

    public void setHeader(String name, String value) throws MessagingException {
        mHeaders.set(name, value);
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setFlagsFromServer(Flag[] flags) {
        mFlags = flags;
    }

    public void setInternalDate(Date date) {
        mInternalDate = date;
    }

    public void setSentDate(Date date) throws MessagingException {
        mHeaders.set("Date", new MailDateFormat().format(date));
    }

    public void setBody(Body body) throws MessagingException {
        mBody = body;
        if (body instanceof MimeMultipart) {
            mHeaders.set("MIME-Version", "1.0");
            mHeaders.set("Content-Type", ((MimeMultipart) body).getContentType());
        }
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
    public Address[] getFrom() throws MessagingException {
        return addresses("From");
    }

    @Override
    public Address[] getRecipients(RecipientType type) throws MessagingException {
        return addresses(type.name());
    }

    private Address[] addresses(String header) throws MessagingException {
        String value = mHeaders.first(header);
        if (value == null) {
            return new Address[0];
        }
        try {
            InternetAddress[] parsed = InternetAddress.parseHeader(value, false);
            Address[] result = new Address[parsed.length];
            for (int i = 0; i < parsed.length; i++) {
                result[i] = new Address(parsed[i].getAddress());
            }
            return result;
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException("Bad address header: " + value, e);
        }
    }

    @Override
    public Date getSentDate() throws MessagingException {
        String value = mHeaders.first("Date");
        try {
            return value == null ? null : new MailDateFormat().parse(value);
        } catch (java.text.ParseException e) {
            throw new MessagingException("Bad date header: " + value, e);
        }
    }

    @Override
    public Date getInternalDate() {
        return mInternalDate;
    }

    @Override
    public String getSubject() throws MessagingException {
        return mHeaders.first("Subject");
    }

    /** The message as the server takes it: headers, an empty line, the body, all lines ended by CRLF. */
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        mHeaders.writeTo(out);
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }
}
