package de.meldalio.mds.mbp.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple Parcelable holding address and label of a contact method such as a phone number.
 */
public class ContactMethod implements Parcelable {
    private String mAddress;
    private String mLabel;

    public ContactMethod(String address, String label) {
        mAddress = address;
        mLabel = label;
    }

    /**
     * The contact information, e.g. a phone number.
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * The label of the contact method, e.g. "Work" or "Mobile"
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Label first, e.g. label "Work" and address "555-0100" give "Work: 555-0100".
     */
    @Override
    public String toString() {
        return String.format("%s: %s", mLabel, mAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Address then label; the Parcel constructor must read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mLabel);
    }

    public static final Parcelable.Creator<ContactMethod> CREATOR = new Creator<ContactMethod>() {

        @Override
        public ContactMethod createFromParcel(Parcel source) {
            return new ContactMethod(source);
        }

        @Override
        public ContactMethod[] newArray(int size) {
            return new ContactMethod[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them; swapping would exchange address and
     * label.
     */
    private ContactMethod(Parcel in) {
        mAddress = in.readString();
        mLabel = in.readString();
    }
}
