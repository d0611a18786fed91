/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

import java.util.ArrayList;

/** What a fetch loads into the messages. */
public class FetchProfile extends ArrayList<FetchProfile.Item> {

    public enum Item {
        FLAGS, ENVELOPE, STRUCTURE, BODY
    }
}
