/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.internet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The header lines of a message or part, in order. */
class MimeHeaders {

    private final List<String[]> mFields = new ArrayList<String[]>();

    void add(String name, String value) {
        mFields.add(new String[]{name, value});
    }

    void set(String name, String value) {
        remove(name);
        add(name, value);
    }

    void remove(String name) {
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    String[] get(String name) {
        List<String> values = new ArrayList<String>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    String first(String name) {
        String[] values = get(name);
        return values == null ? null : values[0];
    }

    /** The Content-Type, text/plain where none is given. */
    String contentType() {
        String type = first("Content-Type");
        return type == null ? "text/plain" : type;
    }

    void writeTo(OutputStream out) throws IOException {
        for (String[] field : mFields) {
            out.write((field[0] + ": " + field[1] + "\r\n").getBytes("UTF-8"));
        }
        out.write("\r\n".getBytes());
    }
}
