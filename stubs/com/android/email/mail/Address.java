/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail;

public class Address {

    private final String mAddress;

    public Address(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        return mAddress;
    }
}
