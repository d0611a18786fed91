/*
 * A contact as a display name plus a URI identifying it.
 */
package de.meldalio.mds.mbp.contacts;

import android.net.Uri;

public interface Contact {
    public String getName();
    public Uri getId();
}
