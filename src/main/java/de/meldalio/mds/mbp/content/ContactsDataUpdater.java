/*
 * Keeps the cached contact name and contact URI columns of the voicemail rows in step with the
 * phone book. startMonitoringPhonebook installs one observer on the contacts provider, handled on
 * the background looper, and queues a first refresh on that same handler; each change it is told
 * of reruns the refresh. stopMonitoringPhonebook unregisters the observer, so a later start
 * installs a new one. The refresh walks the senders and writes either the matching contact's name
 * and id or nulls into every row of each sender.
 */
package de.meldalio.mds.mbp.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.contacts.Contact;
import de.meldalio.mds.mbp.contacts.ContactsApi;
import de.meldalio.mds.mbp.contacts.ExistingContact;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;

/**
 * Copies each sender's contact name and contact URI from the phone book into the voicemail rows,
 * and again whenever the phone book changes while it is watched.
 */
public final class ContactsDataUpdater {

    /**
     * Non-null exactly while the phone book is watched; it is read and written only under the
     * class lock of the two synchronized methods, which makes a second start a no-op.
     */
    private static ContentObserver sObserver;

    private ContactsDataUpdater() {
    }

    public static synchronized void startMonitoringPhonebook() {
        if (sObserver != null) {
            return;
        }
        final ContentResolver resolver = MbpApplication.get().getContentResolver();
        // Change callbacks and the first refresh both run on the background looper's thread, so
        // the per-sender lookups and updates stay off the thread that calls start.
        final Handler handler = new Handler(MbpApplication.getBackgroundLooper());
        sObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                forceImmediateContactsDataUpdate(resolver);
            }
        };
        ContactsApi.Instantiator.getInstance().registerContentObserverForContactsProvider(resolver, true, sObserver);
        // The first refresh is posted rather than run here, so it also runs on the background
        // thread and covers rows written before any phone-book change comes in.
        handler.post(new Runnable() {
            @Override
            public void run() {
                forceImmediateContactsDataUpdate(resolver);
            }
        });
    }

    public static synchronized void stopMonitoringPhonebook() {
        if (sObserver != null) {
            MbpApplication.get().getContentResolver().unregisterContentObserver(sObserver);
            sObserver = null;
        }
    }

    /** Runs on the calling thread. */
    public static void forceImmediateContactsDataUpdate(ContentResolver resolver) {
        Cursor senders = resolver.query(VoicemailProvider.CONTENT_URI_DISTINCT,
                new String[]{VoicemailColumns.SENDER}, null, null, null);
        // A null cursor means there is nothing to read, so the update ends quietly.
        if (senders == null) {
            return;
        }
        try {
            while (senders.moveToNext()) {
                String sender = senders.getString(0);
                // Rows without a sender number are left untouched, since there is no number to
                // look up.
                if (sender == null || sender.isEmpty()) {
                    continue;
                }
                Contact contact = ContactsApi.Instantiator.getInstance().getContactFromPhoneNumber(MbpApplication.get(), sender);
                ContentValues values = new ContentValues();
                // Anything other than an ExistingContact counts as not in the phone book, and both
                // columns are set to null, so a contact removed since the last run is cleared from
                // its rows.
                boolean known = contact instanceof ExistingContact;
                values.put(VoicemailColumns.CACHED_CONTACT_NAME, known ? contact.getName() : null);
                values.put(VoicemailColumns.CACHED_CONTACT_URI, known ? contact.getId().toString() : null);
                // The update matches every row with this sender, so one lookup refreshes all of
                // that caller's voicemails.
                resolver.update(VoicemailProvider.CONTENT_URI, values, VoicemailColumns.SENDER + "=?", new String[]{sender});
            }
        } finally {
            senders.close();
        }
    }
}
