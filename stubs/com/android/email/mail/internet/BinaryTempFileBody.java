/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.internet;

import com.android.email.codec.binary.Base64OutputStream;
import com.android.email.mail.Body;
import com.android.email.mail.MessagingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Downloaded content, decoded and kept in a file of the temp directory. */
public class BinaryTempFileBody implements Body {

    private static File sTempDirectory;

    private final File mFile;

    public static void setTempDirectory(File directory) {
        sTempDirectory = directory;
    }

    BinaryTempFileBody(InputStream decoded) throws IOException {
        mFile = File.createTempFile("body", null, sTempDirectory);
        mFile.deleteOnExit();
        OutputStream out = new FileOutputStream(mFile);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = decoded.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new FileInputStream(mFile);
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, "Body file lost", e);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        OutputStream base64 = new Base64OutputStream(out);
        InputStream in = getInputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            base64.write(buffer, 0, read);
        }
        in.close();
        base64.close();
    }
}
