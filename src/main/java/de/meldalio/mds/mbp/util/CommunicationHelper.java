/*
 * Chooses how to reply to a voicemail's sender. It collects phone numbers and email addresses from
 * the contacts API, or falls back to the voicemail's sender number. When there is exactly one
 * target, it starts a call, SMS or email intent directly; with more than one, it shows a selection
 * dialog. It also picks which voicemail access number to dial from SIM validity and the device
 * roaming setting. Each intent launcher checks that some activity can handle the intent and
 * returns whether it started one.
 */
package de.meldalio.mds.mbp.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.contacts.ContactMethod;
import de.meldalio.mds.mbp.contacts.ContactsApi;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.ui.inbox.MessageAction;
import de.meldalio.mds.mbp.ui.inbox.ReplyDialogFragment;
import de.meldalio.mds.mbp.ui.inbox.ReplyViaMessageDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for reply method (call, mail, sms) selection.
 *
 */
public final class CommunicationHelper {

    /**
     * Obtained once when the class loads and shared by every call.
     */
    private static ContactsApi sContactsApi = ContactsApi.Instantiator.getInstance();

    private CommunicationHelper() {
    }

    public static void replyViaCall(Context context, FragmentManager fm, Voicemail voicemail) {
        // A voicemail from an unknown sender yields an empty list, and replyToActionContacts then
        // does nothing.
        List<ContactMethod> numbers = replyPhoneNumbersFor(context, voicemail);

        replyToActionContacts(context, fm, MessageAction.CALL, numbers, voicemail.getSenderNumber());
    }

    public static void replyViaMessage(Context context, FragmentManager fm, Voicemail voicemail) {
        List<ContactMethod> numbers = replyPhoneNumbersFor(context, voicemail);
        List<ContactMethod> emails = replyEmailAddressesFor(context, voicemail);

        // Both lists filled shows the combined dialog; only numbers goes to SMS; otherwise email
        // is used. With no emails either, nothing happens. Example: 2 numbers and 0 emails opens
        // the SMS chooser with 2 entries.
        if (numbers.isEmpty() || emails.isEmpty()) {
            if (!numbers.isEmpty()) {
                replyToActionContacts(context, fm, MessageAction.MESSAGE_SMS, numbers, voicemail.getSenderNumber());
            } else {
                replyToActionContacts(context, fm, MessageAction.MESSAGE_EMAIL, emails, null);
            }
        } else {
            // Copied into ArrayLists because the dialog's show method takes ArrayList arguments.
            ArrayList<ContactMethod> numbersArray = new ArrayList<>(numbers);
            ArrayList<ContactMethod> emailsArray = new ArrayList<>(emails);

            ReplyViaMessageDialogFragment.show(fm, numbersArray, emailsArray, voicemail.getSenderNumber());
        }
    }

    public static void replyToActionContacts(Context context, FragmentManager fm, MessageAction action, List<ContactMethod> contacts, String senderNumber) {
        // A size of 0 does nothing. A size of 1 acts at once and ignores senderNumber. Larger
        // lists go to the chooser dialog.
        if (contacts.size() == 1) {
            replyToSingleNumber(context, action, contacts.get(0).getAddress());
        } else if (contacts.size() > 1) {
            replyToMultipleNumbers(fm, action, contacts, senderNumber);
        }
    }

    public static boolean replyToSingleNumber(Context context, MessageAction action, String address) {
        boolean isCommunicationIntentInitiated;

        // Only CALL, MESSAGE_SMS and MESSAGE_EMAIL are handled; any other action throws
        // IllegalStateException.
        switch (action) {
            case CALL:
                isCommunicationIntentInitiated = initiateCallToNumber(context, address);
                break;

            case MESSAGE_SMS:
                isCommunicationIntentInitiated = initiateSendSmsToNumber(context, address);
                break;

            case MESSAGE_EMAIL:
                isCommunicationIntentInitiated = initiateSendEmailToAddress(context, address);
                break;

            default:
                throw new IllegalStateException("Action not supported for reply: " + action);
        }

        return isCommunicationIntentInitiated;
    }

    private static void replyToMultipleNumbers(FragmentManager fm, MessageAction action, List<ContactMethod> contacts, String senderNumber) {
        final ArrayList<ContactMethod> contactsArrayList = new ArrayList<>(contacts);
        ReplyDialogFragment.show(fm, action, contactsArrayList, senderNumber);
    }

    @NonNull
    public static String getTuiPhoneNumber(Context context) {
        final boolean simCardValid = Util.isSimCardValid(context);
        final boolean deviceRoamingEnabled = NetworkStateManager.isDeviceRoamingEnabled(context);
        final String tuiPhoneNumber;

        // The customer number is used only with a valid SIM and device data roaming off. An
        // invalid SIM or roaming turned on selects the conventional number.
        if (simCardValid && !deviceRoamingEnabled) {
            tuiPhoneNumber = context.getString(R.string.telekom_customer_vm_tel_number);
        } else {
            tuiPhoneNumber = context.getString(R.string.conventional_vm_tel_number);
        }

        return tuiPhoneNumber;
    }

    public static boolean initiateCallToTui(Context context) {
        return initiateCallToNumber(context, getTuiPhoneNumber(context));
    }

    /**
     * Initiates a call to the specified number. This does not necessarily mean there is a phone connected!
     * @param context the context.
     * @param numberToDial the number to dial. If {@code null} or empty, no action will occur.
     * @return {@code true} if the dial intent was initiated, {@code false} otherwise.
     */
    public static boolean initiateCallToNumber(Context context, String numberToDial) {
        boolean result = false;

        // TextUtils.isEmpty treats both null and "" as missing, so no intent is built for them.
        if (TextUtils.isEmpty(numberToDial)) {
            Log.w("CommunicationHelper", "Cannot place call; phone number was not specified.");
        } else {
            final Intent callIntent = CommunicationIntentsFactory.createCallIntent(numberToDial);
            // startActivity throws when no activity matches, so resolvability is checked first and
            // reported as false.
            if (Util.activityCanBeResolved(context, callIntent)) {
                context.startActivity(callIntent);
                result = true;
            } else {
                Log.w("CommunicationHelper", "Cannot place call; call intent cannot be resolved.");
            }

        }

        return result;
    }

    public static boolean initiateSendSmsToNumber(Context context, String numberToDial) {
        // Unlike initiateCallToNumber, this does not check whether the number is empty before
        // building the intent.
        final Intent createIntent = CommunicationIntentsFactory.createSendSmsIntent(numberToDial);
        boolean result = false;

        if (Util.activityCanBeResolved(context, createIntent)) {
            context.startActivity(createIntent);
            result = true;
        } else {
            Log.w("CommunicationHelper", "Cannot open message composer; SMS intent cannot be resolved.");
        }

        return result;
    }

    public static boolean initiateSendEmailToAddress(Context context, String address) {
        final Intent createIntent = CommunicationIntentsFactory.createSendEmailIntent(address);
        boolean result = false;

        if (Util.activityCanBeResolved(context, createIntent)) {
            context.startActivity(createIntent);
            result = true;
        } else {
            Log.w("CommunicationHelper", "Cannot open message composer; email intent cannot be resolved.");
        }

        return result;
    }

    @NonNull
    public static List<ContactMethod> replyPhoneNumbersFor(Context context, Voicemail voicemail) {
        final List<ContactMethod> result;

        // A null voicemail or unknown sender gives an empty list. An invalid cached contact id
        // gives one entry with the raw sender number and a null label. Otherwise the contact's
        // numbers are queried.
        if (voicemail == null
                || voicemail.isFromUnknownSender()) {
            result = emptyContactMethodList();
        } else if (!voicemail.isCachedContactIdValid()) {
            result = singleContactMethodList(voicemail.getSenderNumber());
        } else {
            result = sContactsApi.getPhoneNumbersForContact(context, voicemail.getCachedContactUri());
        }

        return result;
    }

    @NonNull
    public static List<ContactMethod> replyEmailAddressesFor(Context context, Voicemail voicemail) {
        final List<ContactMethod> result;

        // Email needs a valid cached contact, and unlike numbers there is no fallback to the
        // sender. Every other case gives an empty list.
        if (voicemail == null
                || voicemail.isFromUnknownSender()
                || !voicemail.isCachedContactIdValid()) {
            result = emptyContactMethodList();
        } else {
            result = sContactsApi.getEmailAddressesForContact(context, voicemail.getCachedContactUri());
        }
        return result;
    }

    private static List<ContactMethod> emptyContactMethodList() {
        // Returns a new mutable list on each call, so callers may add to it.
        return new ArrayList<>(0);
    }

    private static List<ContactMethod> singleContactMethodList(String address) {
        return singleContactMethodList(address, null);
    }

    private static List<ContactMethod> singleContactMethodList(String address, String label) {
        final List<ContactMethod> result = new ArrayList<>(1);

        result.add(new ContactMethod(address, label));

        return result;
    }
}
