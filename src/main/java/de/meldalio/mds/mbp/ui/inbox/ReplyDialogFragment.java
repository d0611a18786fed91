/*
 * Shows a dialog listing a contact's addresses for one reply action (call, SMS or email); tapping
 * a row hands that address to CommunicationHelper and closes the dialog. create packs the action,
 * the contact list and the sender number into the fragment arguments. onCreate checks them and
 * builds the adapter, and onCreateDialog puts that adapter into a ListView inside a DialogFactory
 * dialog. Each row shows the entry's label and address, in bold when the address matches the
 * sender number.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.contacts.ContactMethod;
import de.meldalio.mds.mbp.util.CommunicationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ReplyDialogFragment extends DialogFragment implements
    AdapterView.OnItemClickListener {

    /**
     * onCreate rejects any action outside this list, and getTitleResFor has a title for each of
     * the three, so its default branch is reached only if the two disagree.
     */
    private static final List<MessageAction> SUPPORTED = Arrays.asList(MessageAction.CALL,
            MessageAction.MESSAGE_SMS, MessageAction.MESSAGE_EMAIL);

    private MessageAction mAction;
    private ContactsAdapter mAdapter;

    /**
     * Builds the fragment through create and shows it under a fixed tag.
     */
    public static void show(FragmentManager fragmentManager, MessageAction action,
            ArrayList<ContactMethod> contacts, String senderNumber) {
        create(action, contacts, senderNumber)
                .show(fragmentManager, "ReplyDialogFragment");
    }

    public static ReplyDialogFragment create(MessageAction action,
            ArrayList<ContactMethod> contacts, String senderNumber) {
        ReplyDialogFragment fragment = new ReplyDialogFragment();
        final Bundle args = new Bundle(2);
        // The values travel in the argument bundle rather than in fields, so they are still there
        // when the framework recreates the fragment.
        args.putSerializable("action", action);
        args.putParcelableArrayList("contacts", contacts);
        args.putString("senderNumber", senderNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The action and the contacts are required. senderNumber is not checked: it may be absent
        // and then reaches the adapter as null.
        if (args == null
            || !args.containsKey("action")
            || !args.containsKey("contacts")) {
            throw new IllegalArgumentException("Arguments are not complete: " + args);
        }

        mAction = (MessageAction) args.getSerializable("action");
        // An unsupported action fails here, when the fragment is created, instead of later when
        // the dialog title is looked up.
        if (!SUPPORTED.contains(mAction)) {
            throw new IllegalArgumentException("Not supported action: " + mAction);
        }
        ArrayList<ContactMethod> contacts = args.getParcelableArrayList("contacts");
        // Built once in onCreate, so onCreateDialog displays the same list that onItemClick
        // indexes into.
        mAdapter = new ContactsAdapter(getActivity(), contacts,
                args.getString("senderNumber"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        spec.title = getString(getTitleResFor(mAction));

        final ListView list = new ListView(getActivity());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        spec.view = list;

        return DialogFactory.createCustomDialog(getActivity(), spec);
    }

    private static int getTitleResFor(MessageAction action) {
        switch (action) {
            case CALL:
                return R.string.reply_via_call;

            case MESSAGE_SMS:
                return R.string.reply_via_sms;

            case MESSAGE_EMAIL:
                return R.string.reply_via_email;

            default:
                throw new IllegalStateException("Unknown title for action: " + action);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter backing the list, so the address used is the one shown
        // on the tapped row.
        String address = mAdapter.getItem(position).getAddress();
        CommunicationHelper.replyToSingleNumber(getActivity(), mAction, address);
        dismiss();
    }

    private static final class ContactsAdapter extends ArrayAdapter<ContactMethod> {

        private final LayoutInflater mInflater;
        /**
         * The number the message came from. It is compared against each row's address to decide
         * which rows are bold.
         */
        private String senderNumber;

        public ContactsAdapter(Context context, List<ContactMethod> objects,
                String senderNumber) {
            // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
            // default row inflation is never used.
            super(context, 0, objects);
            // Rows are inflated with the inflater DialogFactory supplies for alert dialogs, not
            // with a plain inflater for the context.
            mInflater = DialogFactory.getAlertDialogLayoutInflater(context);
            this.senderNumber = senderNumber;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is reused as it is, so every text and typeface below must be
            // set on every call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.selection_list_item, parent, false);
            }

            ContactMethod method = getItem(position);
            TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            TextView title = (TextView) convertView.findViewById(R.id.title);

            subtitle.setText(method.getLabel());
            title.setText(method.getAddress());

            // Highlight the entry matching the number the message came from
            boolean isSender = PhoneNumberUtils.compare(senderNumber, method.getAddress());
            // The typeface is set in both cases; otherwise a reused row that was bold for the
            // sender would stay bold for another entry.
            final Typeface typeface = isSender ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            subtitle.setTypeface(typeface);
            title.setTypeface(typeface);

            return convertView;
        }
    }
}
