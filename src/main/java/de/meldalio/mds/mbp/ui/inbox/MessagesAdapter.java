/*
 * Cursor-backed list adapter for voicemail rows. Each row is inflated from the expandable item
 * layout, filled from the cursor's voicemail, and given a selection-dependent background. It is
 * then handed to the expand/collapse/select controller. Subclasses decide action mode and checked
 * state by cursor position.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.content.VoicemailDbProjection;
import de.meldalio.mds.mbp.controller.VoicemailController;

public abstract class MessagesAdapter extends CursorAdapter {

   private final VoicemailController mVoicemailController;
   private final ExpandCollapseSelectVoicemailController mSelectVoicemailController;


   public MessagesAdapter(Context context, ExpandCollapseSelectVoicemailController selectVoicemailController) {
      // Starts with no cursor. FLAG_REGISTER_CONTENT_OBSERVER registers a content observer on each
      // cursor it is later given.
      super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);

      mVoicemailController = VoicemailController.getInstance();
      mSelectVoicemailController = selectVoicemailController;
   }


   @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
      return LayoutInflater.from(context).inflate(R.layout.voicemail_list_item_expandable, parent, false);
   }


   @Override public void bindView(View view, Context context, Cursor cursor) {

      // The cast relies on the layout from newView having an ExpandableVoicemailItemView root.
      ExpandableVoicemailItemView holder = (ExpandableVoicemailItemView) view;
      Voicemail voicemail = VoicemailDbProjection.getVoicemail(context, cursor);
      holder.updateView(voicemail);

      int position = cursor.getPosition();
      boolean checked = isItemChecked(position);

      // Otherwise the selector is reapplied, because a recycled row may still carry the selected
      // colour.
      if (isActionMode() && checked) {
         view.setBackgroundColor(context.getResources().getColor(R.color.list_item_selected));
      } else {
         view.setBackgroundResource(R.drawable.multiple_select_listitem_selector);
      }
      mSelectVoicemailController.bindView(holder, voicemail);
   }


   abstract boolean isActionMode();


   abstract boolean isItemChecked(int position);
}
