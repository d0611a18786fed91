package de.meldalio.mds.mbp.contacts;

import android.net.Uri;

/**
 * Contact for which getContactFromPhoneNumber did not return a valid contact. This is used as NullObject instead of returning null (which caused errors if unchecked)
 */
public class UnknownContact implements Contact {
    private final String mPhoneNumber;

    /**
     * The number is kept as given and may be null or empty.
     */
    public UnknownContact(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    public Uri getId() {
        return null;
    }

    @Override
    public String getName() {
        // Returns the number itself as the name, possibly null or empty.
        return mPhoneNumber;
    }
}
