/*
 * Shows a list dialog of actions for one voicemail and posts the chosen action's event on the app
 * bus. create stores the voicemail in the fragment arguments, and onCreate reads it back and
 * builds the action list. onCreateDialog hands that list to a ListView. A click posts the
 * MessageActionEvent kept in the clicked row's tag, then dismisses. Because the voicemail travels
 * in the arguments, the fragment can rebuild its list from them after recreation.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.util.Views;

import java.util.ArrayList;
import java.util.List;

public final class MessageContextDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

   private ActionsAdapter mAdapter;


   public static void show(FragmentManager fm, Voicemail voicemail) {
      MessageContextDialogFragment dialog = create(voicemail);
      dialog.show(fm, "MessageContextDialogFragment");
   }


   public static MessageContextDialogFragment create(Voicemail voicemail) {
      MessageContextDialogFragment fragment = new MessageContextDialogFragment();
      Bundle args = new Bundle(1);
      // The "voicemail" key must match the one onCreate checks for and reads.
      args.putParcelable("voicemail", voicemail);
      fragment.setArguments(args);
      return fragment;
   }


   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle arguments = getArguments();
      // Missing arguments or a missing key fail fast, with the bundle in the message, instead of
      // passing a null voicemail to createMessageActions.
      if (arguments == null || !arguments.containsKey("voicemail")) {
         throw new IllegalArgumentException("Arguments are not complete: " + arguments);
      }

      Voicemail voicemail = arguments.getParcelable("voicemail");
      mAdapter = new ActionsAdapter(getActivity(), createMessageActions(voicemail));
   }


   /**
    * Order is contact, SMS, save, delete, and only delete is always present. For example, an Inbox
    * message that can neither open a contact nor be answered by SMS yields two items: save and
    * delete.
    */
   @NonNull private static List<ActionItem> createMessageActions(Voicemail voicemail) {
      List<ActionItem> list = new ArrayList<ActionItem>();

      if (voicemail.canOpenContact()) {
         boolean contactExist = voicemail.isCachedContactIdValid();
         // A valid cached contact id gets the view label, otherwise the add label; the event is
         // CONTACT either way.
         int labelRes = contactExist ? R.string.menu_view_contact : R.string.menu_add_contact;
         list.add(new ActionItem(R.drawable.ic_context_menu_contact, labelRes, MessageActionEvent.contactOn(voicemail)));
      }

      if (voicemail.canSmsBack()) {
         list.add(new ActionItem(R.drawable.ic_context_menu_reply, R.string.menu_sms_back, MessageActionEvent.messageOn(voicemail)));
      }

      // With the constant on the left, a null folder name simply skips this item.
      if ("Inbox".equals(voicemail.getFolderName())) {
         // "Save on Server" is offered only for inbox items
         list.add(new ActionItem(R.drawable.ic_context_menu_save, R.string.menu_save_message, MessageActionEvent.saveOn(voicemail)));
      }

      list.add(new ActionItem(R.drawable.ic_context_menu_delete, R.string.menu_delete_message, MessageActionEvent.deleteOn(voicemail)));

      return list;
   }


   @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();

      ListView list = new ListView(getActivity());
      list.setAdapter(mAdapter);
      list.setOnItemClickListener(this);
      spec.view = list;

      return DialogFactory.createCustomDialog(getActivity(), spec);
   }


   @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The tag is the MessageActionEvent stored by getView, so the event object itself is posted.
      AppBus.getInstance().post(view.getTag());
      dismiss();
   }


   private static final class ActionsAdapter extends ArrayAdapter<ActionItem> {
      private final LayoutInflater mInflater;


      public ActionsAdapter(Context context, List<ActionItem> objects) {
         // Resource 0 is never inflated because getView is overridden.
         super(context, 0, objects);
         mInflater = LayoutInflater.from(context);
      }


      @Override public View getView(int position, View convertView, ViewGroup parent) {
         View view = convertView;

         // Recycled rows are reused as given. Every field below is set again, so no earlier item's
         // icon, label or tag remains.
         if (view == null) {
            view = mInflater.inflate(R.layout.selection_list_item, parent, false);
         }
         ActionItem action = getItem(position);

         ((ImageView) view.findViewById(R.id.icon)).setImageResource(action.icon);
         ((TextView) view.findViewById(R.id.title)).setText(action.label);
         Views.gone(view.findViewById(R.id.subtitle));
         // Stores the event for onItemClick to post.
         view.setTag(action.event);

         return view;
      }
   }

   private static final class ActionItem {
      private ActionItem(int icon, int label, MessageActionEvent event) {
         this.icon = icon;
         this.label = label;
         this.event = event;
      }

      public final MessageActionEvent event;
      public final int label;
      public final int icon;
   }
}
