/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

import java.util.HashMap;
import java.util.Map;

/** A message flag; one instance per name, so flags compare by reference. */
public final class Flag {

    private static final Map<String, Flag> sFlags = new HashMap<String, Flag>();

    public static final Flag SEEN = createForString("\\Seen");
    public static final Flag DELETED = createForString("\\Deleted");

    private final String mName;

    private Flag(String name) {
        mName = name;
    }

    /** The flag of this name; "SEEN" and "DELETED" name the system flags too. */
    public static synchronized Flag createForString(String name) {
        String key = name.startsWith("\\") ? name.toLowerCase() : name;
        if ("seen".equalsIgnoreCase(name)) {
            key = "\\seen";
        } else if ("deleted".equalsIgnoreCase(name)) {
            key = "\\deleted";
        }
        Flag flag = sFlags.get(key);
        if (flag == null) {
            flag = new Flag(key.startsWith("\\") ? "\\" + Character.toUpperCase(key.charAt(1)) + key.substring(2) : name);
            sFlags.put(key, flag);
        }
        return flag;
    }

    @Override
    public String toString() {
        return mName;
    }
}
