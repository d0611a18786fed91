/*
 * Reads the Android contacts provider. getContactFromPhoneNumber maps a number to a named contact
 * through PhoneLookup. The phone and email lists query a single contact's Data rows through
 * getContactDataCursor, ordered primary first, and turn each row into a ContactMethod with a
 * localized type label. Empty numbers and failed lookups yield UnknownContact rather than null.
 */
package de.meldalio.mds.mbp.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Deal with ContactsContract, which is the API for the ContactsProvider in post Eclair platforms.
 */
public final class ContactsContractAdapter implements ContactsApi {

    /**
     * Package-private; instances are obtained through {@link ContactsApi.Instantiator}.
     */
    ContactsContractAdapter() {
    }

    /**
     * @return ExistingContact or UnknownContact
     */
    @Override
    public Contact getContactFromPhoneNumber(Context context, String number) {
        Contact contact;

        // A null or empty number skips the query, and the UnknownContact carries that same value
        // as its name.
        if (TextUtils.isEmpty(number)) {
            contact = new UnknownContact(number);
        } else {
            Cursor contactLookupCursor = null;
            try {
                // The number is URI-encoded so characters such as '+' or '#' stay within one path
                // segment.
                Uri phoneNumberLookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                String[] lookupProjection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY, PhoneLookup._ID};

                contactLookupCursor = context.getContentResolver().query(phoneNumberLookupUri, lookupProjection, null, null, null);

                if (contactLookupCursor != null && contactLookupCursor.moveToFirst()) {
                    String lookupKey = contactLookupCursor.getString(contactLookupCursor.getColumnIndex(PhoneLookup.LOOKUP_KEY));
                    long contactId = contactLookupCursor.getLong(contactLookupCursor.getColumnIndex(PhoneLookup._ID));
                    // Builds lookup-base/lookupKey/contactId, for example .../lookup/abc123/42, so
                    // the last segment is the numeric id that getContactDataCursor later uses as
                    // CONTACT_ID.
                    Uri lookupUri = ContentUris.appendId(Contacts.CONTENT_LOOKUP_URI.buildUpon().appendEncodedPath(lookupKey), contactId).build();
                    String displayName = contactLookupCursor.getString(contactLookupCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));

                    // When the provider has no display name, the raw number is used as the name,
                    // because ExistingContact rejects a null name.
                    if (displayName != null) {
                        contact = new ExistingContact(displayName, lookupUri);
                    } else {
                        contact = new ExistingContact(number, lookupUri);
                    }
                } else {
                    // Reached when the cursor is null or has no rows.
                    contact = new UnknownContact(number);
                }
            } finally {
                // The finally block closes the cursor even if a column read throws.
                if (contactLookupCursor != null) {
                    contactLookupCursor.close();
                }
            }
        }

        return contact;
    }

    @Override
    public List<ContactMethod> getPhoneNumbersForContact(Context context, Uri contactUri) {
        ArrayList<ContactMethod> phoneNumbers = new ArrayList<ContactMethod>();
        String[] projection = { Phone.NUMBER, Phone.TYPE, Phone.LABEL };
        Cursor cursor = getContactDataCursor(context, contactUri, Phone.CONTENT_URI, projection);
        // A null cursor from the provider yields an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactMethod entry = getPhoneNumberFromCursor(context, cursor);
                phoneNumbers.add(entry);
            }
            cursor.close();
        }
        return phoneNumbers;
    }

    @Override
    public List<ContactMethod> getEmailAddressesForContact(Context context, Uri contactUri) {
        ArrayList<ContactMethod> emailAddresses = new ArrayList<ContactMethod>();
        String[] projection = { Email.DATA, Email.TYPE, Email.LABEL };
        Cursor cursor = getContactDataCursor(context, contactUri, Email.CONTENT_URI, projection);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactMethod entry = getEmailAddressFromCursor(context, cursor);
                emailAddresses.add(entry);
            }
            cursor.close();
        }

        return emailAddresses;
    }

    private Cursor getContactDataCursor(Context context, Uri contactUri, Uri contentProvider, String[] projection) {
        // The last path segment is matched against CONTACT_ID, so contactUri must end in the
        // numeric contact id, as the lookup URIs built in getContactFromPhoneNumber do.
        String lookupKey = contactUri.getLastPathSegment();
        String where = String.format("%s=?", Data.CONTACT_ID);
        String[] args = new String[]{lookupKey};
        // Super-primary rows sort first and primary rows next, so the default number or address
        // lands at index 0.
        String sortOrder = String.format("%s DESC, %s DESC", Data.IS_SUPER_PRIMARY, Data.IS_PRIMARY);

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(contentProvider, projection, where, args, sortOrder);
        return cursor;
    }

    private ContactMethod getPhoneNumberFromCursor(Context context, Cursor cursor) {
        // Columns are read by position and follow the projection order: 0 is the number, 1 the
        // type, 2 the custom label.
        int type = cursor.getInt(1);
        String label = cursor.getString(2);
        // getTypeLabel returns the custom label for TYPE_CUSTOM and otherwise a localized type
        // name such as "Mobile".
        String typeLabel = Phone.getTypeLabel(context.getResources(), type, label).toString();
        return new ContactMethod(cursor.getString(0), typeLabel);
    }

    private ContactMethod getEmailAddressFromCursor(Context context, Cursor cursor) {
        // Uses the same positional layout as phone rows: DATA, TYPE, LABEL.
        int type = cursor.getInt(1);
        String label = cursor.getString(2);
        String typeLabel = Email.getTypeLabel(context.getResources(), type, label).toString();
        return new ContactMethod(cursor.getString(0), typeLabel);
    }

    public void registerContentObserverForContactsProvider(ContentResolver contentResolver, boolean notifyForDescendants, ContentObserver observer) {
        // Observes the contacts root URI; when notifyForDescendants is true, a change to any
        // single contact also notifies the observer.
        contentResolver.registerContentObserver(Contacts.CONTENT_URI, notifyForDescendants, observer);
    }

}
