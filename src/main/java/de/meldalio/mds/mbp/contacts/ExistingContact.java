/*
 * Immutable contact whose name and URI are both required, so neither getter ever returns null.
 */
package de.meldalio.mds.mbp.contacts;

import android.net.Uri;

public class ExistingContact implements Contact {

    private final String mName;
    private final Uri mId;

    /**
     * Throws IllegalArgumentException if either argument is null.
     */
    public ExistingContact(String name, Uri id) throws IllegalArgumentException {
        if (name == null) {
            throw new IllegalArgumentException("name was null");
        }

        if (id == null) {
            throw new IllegalArgumentException("id was null");
        }

        mName = name;
        mId = id;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Uri getId() {
        return mId;
    }

}
