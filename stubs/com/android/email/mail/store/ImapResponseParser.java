/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.store;

import java.util.ArrayList;

public class ImapResponseParser {

    /** Atoms and quoted strings as String, parenthesised lists as ImapList. */
    public static class ImapList extends ArrayList<Object> {
        public ImapList getList(int index) {
            Object item = index < size() ? get(index) : null;
            return item instanceof ImapList ? (ImapList) item : new ImapList();
        }

        public String getString(int index) {
            Object item = index < size() ? get(index) : null;
            return item instanceof String ? (String) item : null;
        }
    }

    public static class ImapResponse extends ImapList {
    }

    /** Splits one response line, less its "*" or tag, into tokens. */
    static ImapResponse parse(String line) {
        ImapResponse response = new ImapResponse();
        int[] pos = {0};
        readList(line, pos, response, false);
        if (!response.isEmpty()) {
            response.remove(0);
        }
        return response;
    }

    private static void readList(String line, int[] pos, ImapList list, boolean nested) {
        while (pos[0] < line.length()) {
            char c = line.charAt(pos[0]);
            if (c == ' ') {
                pos[0]++;
            } else if (c == ')' && nested) {
                pos[0]++;
                return;
            } else if (c == '(') {
                pos[0]++;
                ImapList sub = new ImapList();
                readList(line, pos, sub, true);
                list.add(sub);
            } else if (c == '"') {
                StringBuilder text = new StringBuilder();
                pos[0]++;
                while (pos[0] < line.length() && line.charAt(pos[0]) != '"') {
                    if (line.charAt(pos[0]) == '\\') {
                        pos[0]++;
                    }
                    text.append(line.charAt(pos[0]++));
                }
                pos[0]++;
                list.add(text.toString());
            } else {
                int start = pos[0];
                while (pos[0] < line.length() && " ()".indexOf(line.charAt(pos[0])) < 0) {
                    pos[0]++;
                }
                list.add(line.substring(start, pos[0]));
            }
        }
    }
}
