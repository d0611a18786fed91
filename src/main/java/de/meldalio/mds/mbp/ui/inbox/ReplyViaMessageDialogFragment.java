/*
 * Offers a two-row choice between replying by SMS and replying by email, then passes the matching
 * contact list to CommunicationHelper.replyToActionContacts and closes the dialog. create stores
 * both lists and the sender number as arguments. onCreate checks that both lists are present and
 * keeps the sender number. onCreateDialog shows the TypeAdapter rows in a DialogFactory dialog,
 * and onItemClick reads back only the list for the chosen row.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import de.meldalio.mds.mbp.util.Views;

import java.util.ArrayList;

public final class ReplyViaMessageDialogFragment extends DialogFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Taken from the arguments in onCreate and passed on only with the phone numbers in the SMS
     * branch.
     */
    private String senderNumber;

    /**
     * The only way to build this dialog, since create is private.
     */
    public static void show(FragmentManager fragmentManager, ArrayList<ContactMethod> numbers,
                            ArrayList<ContactMethod> emails, String senderNumber) {
        create(numbers, emails, senderNumber)
                .show(fragmentManager, "ReplyViaMessageDialogFragment");
    }

    private static ReplyViaMessageDialogFragment create(ArrayList<ContactMethod> numbers,
                                                        ArrayList<ContactMethod> emails,
                                                        String senderNumber) {
        ReplyViaMessageDialogFragment fragment = new ReplyViaMessageDialogFragment();
        final Bundle args = new Bundle(2);
        args.putParcelableArrayList("numbers", numbers);
        args.putParcelableArrayList("emails", emails);
        args.putString("senderNumber", senderNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Both lists must be present. senderNumber may be missing, in which case the field stays
        // null.
        if (args == null
                || !args.containsKey("numbers")
                || !args.containsKey("emails")) {
            throw new IllegalArgumentException("Arguments are not complete: " + args);
        }

        senderNumber = args.getString("senderNumber");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        spec.title = getString(R.string.reply_to_message);

        final ListView list = new ListView(getActivity());
        list.setAdapter(new TypeAdapter(getActivity()));
        list.setOnItemClickListener(this);
        spec.view = list;

        return DialogFactory.createCustomDialog(getActivity(), spec);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        Bundle args = getArguments();

        // Positions follow the order of TypeAdapter's labels: 0 is the SMS row and 1 the email
        // row. Reordering one requires reordering the other.
        switch (position) {
            case 0: {
                //sms
                ArrayList<ContactMethod> numbers = args.getParcelableArrayList("numbers");
                CommunicationHelper.replyToActionContacts(activity, fragmentManager,
                                                          MessageAction.MESSAGE_SMS,
                                                          numbers, senderNumber);
                break;
            }

            case 1: {
                //email
                ArrayList<ContactMethod> emails = args.getParcelableArrayList("emails");
                // The email branch passes null, because the sender number is only compared against
                // phone numbers.
                CommunicationHelper.replyToActionContacts(activity, fragmentManager,
                                                          MessageAction.MESSAGE_EMAIL, emails, null);
                break;
            }

            // Unreachable while TypeAdapter has exactly two rows; it fails loudly if rows are
            // added without a matching case here.
            default:
                throw new IllegalStateException("Unexpected item position selected: " + position);
        }

        dismiss();
    }

    private static final class TypeAdapter extends ArrayAdapter<String> {

        private final LayoutInflater mInflater;

        public TypeAdapter(Context context) {
            // Exactly two fixed labels, whose order defines the positions onItemClick switches on.
            // Resource id 0 is passed because getView inflates rows itself.
            super(context, 0, new String[]{
                    context.getString(R.string.type_sms),
                    context.getString(R.string.type_email)});
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.selection_list_item, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(getItem(position));

            View subtitle = convertView.findViewById(R.id.subtitle);
            // The shared selection layout has a subtitle these type rows do not use, so it is
            // passed to Views.gone on every bind, including for reused rows.
            Views.gone(subtitle);

            return convertView;
        }
    }
}
