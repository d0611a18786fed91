package de.meldalio.mds.mbp;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for a test: the queries of ContactsContract that the app makes, answered
 * from the contacts added here; what it doesn't hold (photos) gives no rows.
 */
public class PhoneBook extends ReadOnlyProvider {

    private static final class Contact {
        final long id;
        final String name;
        final List<String> numbers = new ArrayList<String>();
        final List<String> emails = new ArrayList<String>();

        Contact(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final List<Contact> mContacts = new ArrayList<Contact>();

    static PhoneBook register() {
        return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    void add(String name, List<String> numbers, List<String> emails) {
        Contact contact = new Contact(mContacts.size() + 1, name);
        contact.numbers.addAll(numbers);
        contact.emails.addAll(emails);
        mContacts.add(contact);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[0]);
        if (uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString())) {
            String number = uri.getLastPathSegment();
            for (Contact contact : mContacts) {
                if (contact.numbers.contains(number)) {
                    cursor.addRow(row(projection, contact.name, "key" + contact.id, contact.id));
                    break;
                }
            }
        } else if (uri.toString().startsWith(Contacts.CONTENT_LOOKUP_URI.toString())) {
            for (Contact contact : mContacts) {
                if (String.valueOf(contact.id).equals(uri.getLastPathSegment())) {
                    cursor.addRow(row(projection, contact.name, "key" + contact.id, contact.id));
                }
            }
        } else if (uri.equals(Phone.CONTENT_URI) || uri.equals(Email.CONTENT_URI)) {
            boolean phones = uri.equals(Phone.CONTENT_URI);
            for (Contact contact : mContacts) {
                if (String.valueOf(contact.id).equals(selectionArgs[0])) {
                    for (String address : phones ? contact.numbers : contact.emails) {
                        cursor.addRow(new Object[]{address, phones ? Phone.TYPE_MOBILE : Email.TYPE_HOME, null});
                    }
                }
            }
        }
        return cursor;
    }

    private static Object[] row(String[] projection, String name, String lookupKey, long id) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = PhoneLookup.DISPLAY_NAME.equals(projection[i]) ? name
                    : PhoneLookup.LOOKUP_KEY.equals(projection[i]) ? lookupKey : id;
        }
        return row;
    }
}
