package de.meldalio.mds.mbp.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Interface defining the type of API used for accessing contacts information on the device.
 *
 * It allows retrieval of contacts based on a phone number, of the phone numbers and email addresses of a contact,
 * and registration for changes of the contacts data.
 */
public interface ContactsApi {
    /**
     * Singleton of ContactsApi.
     */
    final class Instantiator {

        private Instantiator() {
        }

        /**
         * Created eagerly when the class is initialised; always a ContactsContractAdapter.
         */
        private static ContactsApi sInstance = createInstance();

        public static ContactsApi getInstance() {
            return sInstance;
        }

        private static ContactsApi createInstance() {
            // Logs only when DEBUG logging is enabled for the "Instantiator" tag.
            if (Log.isLoggable(Instantiator.class.getSimpleName(), Log.DEBUG)) {
                Log.d(Instantiator.class.getSimpleName(), "Instantiated ContactsUtil for post Eclair platforms");
            }
            return new ContactsContractAdapter();
        }
    }

    /**
     * Retrieve a list of all telephone numbers for a given contact uri.
     *
     * @param context Context to be used for accessing contacts content provider
     * @param contactUri URI of contact
     * @return List of ContactMethods
     */
    public List<ContactMethod> getPhoneNumbersForContact(Context context, Uri contactUri);

    /**
     * Retrieve a list of all email addresses for a given contact uri
     *
     * @param context Context to be used for accessing contacts content provider
     * @param contactUri URI of contact
     * @return List of ContactMethods
     */
    public List<ContactMethod> getEmailAddressesForContact(Context context, Uri contactUri);

    /**
     * Retrieve a contact which matches the given phone number.
     *
     * @param context Context to be used for accessing contacts content provider
     * @param number the phone number
     * @return a {@link Contact} object representing the entity behind the number. If the number cannot be matched, an UnknownContact is returned
     */
    public Contact getContactFromPhoneNumber(Context context, String number);

    /**
     * Register a content observer for the contacts content provider.
     */
    public void registerContentObserverForContactsProvider(ContentResolver contentResolver, boolean notifyForDescendants, ContentObserver observer);
}
